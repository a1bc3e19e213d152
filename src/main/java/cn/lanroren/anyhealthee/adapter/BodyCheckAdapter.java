/*
 * Fills each list cell with one picture per body check item, choosing the source from the item's
 * local file name. Empty names and unrecognised file types get a default picture, and report
 * extensions get a bundled PDF icon. Full paths are decoded straight from disk, while bare image
 * names are first looked up as cached thumbnails. On a thumbnail miss the cell shows the default
 * picture and SFAccessQueue is asked to fetch the thumbnail. The callback draws the result only if
 * the cell's ImageView tag still names the same file, because list cells are reused for other rows
 * while a fetch is pending.
 */
package cn.lanroren.anyhealthee.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.BodyCheckItem;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFFileUtil;

import java.util.List;

@SuppressLint("InflateParams")
public class BodyCheckAdapter extends BaseAdapter {

    BaseActivity activity;
    List<BodyCheckItem> items;
    View.OnClickListener clickListener;

    LayoutInflater inflater;
    /**
     * URL of the most recent thumbnail request, compared in getView so the same request is not
     * queued twice in a row; the built URL is never empty, so the first miss always sends.
     */
    private String lastUrl = "";
    private Handler handler = new Handler();

    public BodyCheckAdapter(BaseActivity activity, int type, List<BodyCheckItem> items, View.OnClickListener clickListener) {
        this.activity = activity;
        this.items = items;
        this.clickListener = clickListener;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        public ImageView imgChkPic = null;
    }

    /**
     * Reuses convertView and its ViewHolder when one is given, so the ImageView lookup happens
     * once per inflated cell.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_bodycheck, null);
            holder.imgChkPic = (ImageView) view.findViewById(R.id.imgChkPic);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (!TextUtils.isEmpty(items.get(position).getLocalFile())) {
            if (SFBitMapUtil.IsImage(items.get(position).getLocalFile())) {//如果是图片
                // A name without '/' is treated as a file name only; its thumbnail is read from
                // the Cache folder when the item has a media ID and from the HealthPIC folder
                // otherwise, named after the file with the '.thumb2' suffix added.
                if (!items.get(position).getLocalFile().contains("/")) {//如果不是本地图片
                    //缓存图片或者应用中保存的图片
                    Bitmap bitmap = SFBitMapUtil.GetLocalPic(!TextUtils.isEmpty(items.get(position).getMediaID())
                            ? cn.lanroren.anyhealthee.base.Constant.Cache : cn.lanroren.anyhealthee.base.Constant.HealthPIC,
                            SFBitMapUtil.GetFileName(items.get(position).getLocalFile()) + ".thumb2");
                    // Tags the view with the file it now shows; the download callback compares
                    // against this tag before drawing.
                    holder.imgChkPic.setTag(items.get(position).getLocalFile());
                    if (bitmap != null) {
                        holder.imgChkPic.setImageBitmap(bitmap);
                        return view;
                    } else {
                        holder.imgChkPic.setImageResource(R.mipmap.bodycheckpic_showdefault);
                        final String url = cn.lanroren.anyhealthee.base.Constant.HTTP_URL +
                                "?act=down&sType=thumb&guid=" + activity.getGUID() +
                                "&sFile=" + items.get(position).getLocalFile();
                        // Only the previous URL is remembered, so requests for rows A, B, A in
                        // turn send all three, while A followed by A sends one.
                        if (!lastUrl.equals(url)) {
                            lastUrl = url;
                            final ViewHolder cacheHolder = holder;
                            SFAccessQueue.getInstance().setOnGetBodyCheck(activity, "thumb", activity.getGUID()
                                    , items.get(position).getLocalFile(), true, true, new ISFDataListener() {

                                @Override
                                public void onSuccess(Object result) {
                                    showThumbnail((Bitmap)result);
                                }

                                @Override
                                public void onFailure(int errId, String error) {
                                    showThumbnail(SFBitMapUtil.getImageFromAssetsFile(activity, "image_no.png"));
                                }

                                public void showThumbnail(Bitmap Pic) {
                                    // Guards recycled cells: if the view was rebound to another
                                    // row meanwhile, its tag names a different file and the late
                                    // bitmap is dropped.
                                    if (cacheHolder.imgChkPic.getTag().equals(items.get(position).getLocalFile())) {
                                        cacheHolder.imgChkPic.setImageBitmap(Pic);
                                    }
                                }
                            });
                        }
                        return view;
                    }
                } else {
                    // Tagged here too, so a thumbnail download still pending for the row this view
                    // showed before does not overwrite the picture.
                    holder.imgChkPic.setTag(items.get(position).getLocalFile());
                    Bitmap bitmap = SFBitMapUtil.GetSafeBitmap(items.get(position).getLocalFile(), 16384);
                    if (bitmap != null) {
                        holder.imgChkPic.setImageBitmap(bitmap);
                        return view;
                    }
                }
            } else {
                if (Constant.Report_EXT.contains(SFFileUtil.GetExt(items.get(position).getLocalFile()))) {
                    holder.imgChkPic.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(activity, "img_pdf.jpg"));
                    return view;
                }
                // Files that are neither images nor report types show the default picture.
                holder.imgChkPic.setImageResource(R.mipmap.bodycheckpic_showdefault);
                return view;
            }
        }
        // Reached when the item has no local file name, or when a full-path image could not be
        // decoded and fell out of the branch above.
        holder.imgChkPic.setImageResource(R.mipmap.bodycheckpic_showdefault);
        return view;
    }
}
