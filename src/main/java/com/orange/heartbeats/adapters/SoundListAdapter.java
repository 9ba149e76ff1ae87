/*
 * Binds SoundListItem entries to sound_list_row views: getView fills each row's picture, name,
 * recording date and bpm text, then routes the play button to a RowClickListener that reports the
 * tap as an item click. The public playbackStates list runs parallel to items and decides whether
 * each row's play button is shown.
 */
package com.orange.heartbeats.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.orange.heartbeats.R;
import com.orange.heartbeats.objects.SoundListItem;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public final class SoundListAdapter extends ArrayAdapter<SoundListItem>
{
  private static LayoutInflater inflater = null;
  private Context context;
  /**
   * Indexed by position in getView, so callers must keep one entry per item or a shown row throws
   * IndexOutOfBoundsException.
   */
  public ArrayList<String> playbackStates;
  public ArrayList<SoundListItem> items;

  public SoundListAdapter(Context context, ArrayList<SoundListItem> items)
  {
    super(context, 0, items);
    playbackStates = new ArrayList<>();
    this.context = context;
    this.items = items;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final long getItemId(int position)
  {
    // The id is the position itself, so the id RowClickListener passes along equals the tapped
    // index.
    return position;
  }

  @Override
  public final int getItemViewType(int position)
  {
    // Rows with this view type are not recycled by the ListView.
    return IGNORE_ITEM_VIEW_TYPE;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View vi = convertView;
    if (convertView == null)
      vi = inflater.inflate(R.layout.sound_list_row, null);

    CircleImageView userPicture = (CircleImageView) vi.findViewById(R.id.userPicture);
    TextView nameOfUser = (TextView) vi.findViewById(R.id.nameOfUser);
    TextView dateOfRecording = (TextView) vi.findViewById(R.id.dateOfRecording);
    TextView bpmTextView = (TextView) vi.findViewById(R.id.bpmTextView);
    ImageButton playButton = (ImageButton) vi.findViewById(R.id.playBtn);

    SoundListItem data = getItem(position);

    String record_at = data.getRecord_at();
    // A bpm of 72 is shown as " 72bpm", with the leading space.
    bpmTextView.setText(" "+String.valueOf(data.getBpm()).concat("bpm"));
    dateOfRecording.setText(data.getRecord_at());

    nameOfUser.setText(data.getName());

        // An empty image string loads the bundled default profile picture; any other value is
        // handed to Picasso to load.
        if(data.getImage().equals("")){
           Picasso.with(context).load(R.drawable.default_profile_picture).into(userPicture);
        }
        else {
           Picasso.with(context).load(data.getImage()).into(userPicture);
        }


    // Only the "stopped" state changes visibility; any other state leaves the button as the layout
    // or reused view had it.
    if(playbackStates.get(position).equals("stopped"))
      playButton.setVisibility(View.VISIBLE);

    playButton.setOnClickListener(new RowClickListener(this, parent, vi, position));
    return vi;
  }

}
