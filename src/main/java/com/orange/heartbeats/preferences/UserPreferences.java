/*
 * Stores and reads the user's image path, username, token, phone and record count in one private
 * SharedPreferences file named UserDetails. Every accessor reopens that file through the held
 * Context; setters write a single key and getters fall back to a default when the key is absent.
 * clearUserDetails empties the whole file, after which every getter returns its default.
 */
package com.orange.heartbeats.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserPreferences {

    /**
     * Used only to open the preferences file, so any Context of this app reaches the same stored
     * values.
     */
    private Context context;

    /**
     * @param context
     *            context used to read and write the preferences
     */
    public UserPreferences(Context context) {
        this.context = context;
    }

    public final void setImagePath(String pathString) {
        SharedPreferences sp = context.getSharedPreferences("UserDetails",Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed=sp.edit();
        Ed.putString("imagepath", pathString);
        // commit writes to disk before returning; its boolean success result is ignored here.
        Ed.commit();
    }

    public final String getImagePath(){
        SharedPreferences sh = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        // An unset path reads as an empty string.
        String pathString = sh.getString("imagepath", "");
        return pathString;
    }

    public final void setUsername(String usernameString) {
        SharedPreferences sp = context.getSharedPreferences("UserDetails",Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed=sp.edit();
        Ed.putString("username", usernameString);
        Ed.commit();
    }

    public final String getUsername(){
        SharedPreferences sh = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        String username = sh.getString("username", "");
        return username;
    }
    public final void setUserToken(String userTokenString) {
        SharedPreferences sp = context.getSharedPreferences("UserDetails",Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed=sp.edit();
        Ed.putString("userToken", userTokenString);
        Ed.commit();
    }

    public final String getUserToken(){
        SharedPreferences sh = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        String userToken = sh.getString("userToken", "");
        return userToken;
    }

    public final void setPhone(String phone) {
        SharedPreferences sp = context.getSharedPreferences("UserDetails",Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed=sp.edit();
        Ed.putString("phone", phone);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getPhone already sees the new number.
        Ed.apply();
    }

    public final String getPhone(){
        SharedPreferences sh = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        String phone = sh.getString("phone", "");
        return phone;
    }

    public final void setRecordNumber(int recordNumber) {
        SharedPreferences sp = context.getSharedPreferences("UserDetails",Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed=sp.edit();
        Ed.putInt("recordNumber", recordNumber);
        Ed.apply();
    }

    public final int getRecordNumber(){
        SharedPreferences sh = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        // A missing count reads as 0.
        int recordNumber = sh.getInt("recordNumber", 0);
        return recordNumber;
    }


    public final void clearUserDetails(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // Removes every key in UserDetails, not just the ones this class writes.
        e.clear();
        e.commit();
    }
}
