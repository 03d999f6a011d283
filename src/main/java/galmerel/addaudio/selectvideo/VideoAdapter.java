/*
 * Binds the selected video items to list rows showing title, duration, size and a thumbnail. Each
 * click reports the row's position back to SelectVideo.openVideo. The constructor copies the given
 * list, so later changes to the caller's list do not show. Rows are recycled through a ViewHolder
 * stored in the view's tag, and the thumbnail is loaded asynchronously from the item's content URI
 * via the ImageLoader.
 */
package galmerel.addaudio.selectvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdetia.audiovideomixer.musicmixer.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

public final class VideoAdapter extends BaseAdapter {

    Context context;

    Typeface typeface;

    ImageLoader imageLoader = null;
    LayoutInflater inflater;

    ArrayList<VideoItem> videos;

    /**
     * Caches the row's child views so a recycled row skips the findViewById calls.
     */
    public class ViewHolder {
        TextView durationView;
        TextView sizeView;
        ImageView thumbnailView;
        TextView titleView;
    }

    /**
     * The context must be a SelectVideo, because getView's click handler casts it to that type.
     */
    public VideoAdapter(Context context, ArrayList<VideoItem> videos, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.videos = new ArrayList<>();

        this.videos.addAll(videos);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.videos.size();
    }

    @Override
    public VideoItem getItem(int position) {
        this.videos.get(position);
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is available, so a new one is inflated and its holder
        // is attached as the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_select_vid, null);

            holder.titleView = (TextView) view.findViewById(R.id.tv_videoName);
            holder.thumbnailView = (ImageView) view.findViewById(R.id.img_thumbnail);
            holder.durationView = (TextView) view.findViewById(R.id.fileduration);
            holder.sizeView = (TextView) view.findViewById(R.id.filesize);

            holder.titleView.setTypeface(this.typeface);
            holder.sizeView.setTypeface(this.typeface);
            holder.durationView.setTypeface(this.typeface);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText(this.videos.get(i).getName());
        holder.durationView.setText("Time : " + this.videos.get(i).getDuration());
        holder.sizeView.setText("Size : " + this.videos.get(i).getSize());
        // New display options are built on every bind. resetViewBeforeLoading clears a recycled
        // row's old thumbnail, and the 100 ms delay lets rows scrolled past quickly skip some
        // loads.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.color.trans);
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.cacheInMemory();
        optionsBuilder.cacheOnDisc();
        optionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        optionsBuilder.delayBeforeLoading(100);
        optionsBuilder.displayer(new SimpleBitmapDisplayer());
        // Scale every thumbnail to 150x150
        optionsBuilder.postProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                // Width and height are fixed at 150 regardless of the source's aspect ratio, and
                // filter=false uses unfiltered scaling.
                return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
            }
        });
        DisplayImageOptions options = optionsBuilder.build();
        this.imageLoader.displayImage(this.videos.get(i).getUri(), holder.thumbnailView, options);
        // The listener is replaced on each bind, so a recycled row reports its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SelectVideo) VideoAdapter.this.context).openVideo(i);
            }
        });
        return view;
    }

}
