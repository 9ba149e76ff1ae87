/*
 * Declares the Retrofit 1 calls to the app's own server, and RestClient builds the single
 * implementation whose interceptor adds the auth, platform and user-hash headers to every call
 * here. Each method returns void and hands the parsed JSON body, or the failure, to its Callback.
 * The Multipart POSTs send each annotated argument as a separate form part named by its
 * annotation.
 */
package com.orange.heartbeats.rest;

import com.orange.heartbeats.restResponses.DetectPhoneNumberResponse;
import com.orange.heartbeats.restResponses.LoginUserResponse;
import com.orange.heartbeats.restResponses.LogoutResponse;
import com.orange.heartbeats.restResponses.ProfilePhotoResponse;
import com.orange.heartbeats.restResponses.SendBPMResponse;
import com.orange.heartbeats.restResponses.SoundListResponse;
import com.orange.heartbeats.restResponses.UserStatusResponse;
import com.orange.heartbeats.restResponses.ValidationCodeResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

public interface Api {

    // SoundList
    @GET("/api/record")
    void mySounds(Callback<SoundListResponse> callback);

    @GET("/api/record/count")
    void userStatus(Callback<UserStatusResponse> callback);


    /**
     * bpm goes as an Integer part next to phone and email, and the record details come back in
     * SendBPMResponse.
     */
    @Multipart
    @POST("/api/record")
    void saveBPM(@Part("bpm") Integer bpm,@Part("phone") String phone,@Part("email") String email, Callback<SendBPMResponse> callback);

    @Multipart
    @POST("/api/auth/check_phone_no")
    void loginUser(@Part("name") String name,@Part("phone") String phone, @Part("device_platform") String device_platform, Callback<LoginUserResponse> callback);
    /**
     * The phone is sent again with the code, and the reply's user_hash is the value logout later
     * posts under the same name.
     */
    @Multipart
    @POST("/api/auth/check_code")
    void checkValidationCode(@Part("phone") String phone,@Part("code") String code, Callback<ValidationCodeResponse> callback);

    @Multipart
    @POST("/api/auth/detect_msisdn")
    void userPhoneNumber(@Part("msisdn_token") String msisdn_token, Callback<DetectPhoneNumberResponse> callback);

    /**
     * The photo travels as a String part, so any image data has to be passed in already turned
     * into text.
     */
    @Multipart
    @POST("/api/user/photobyte")
    void updateUserPhoto(@Part("userfile") String userfile,Callback<ProfilePhotoResponse> callback);

    @Multipart
    @POST("/api/auth/logout")
    void logout(@Part("user_hash") String user_hash, Callback<LogoutResponse> callback);

}
