/*
 * Shows a swipeable gallery of images passed in the launching Intent, where local file paths
 * ("LocalPath") are checked before remote URLs ("UrlPath") for each page. The inner adapter builds
 * each page on demand, loading the image with Glide into a zoom view, or showing a PDF icon and a
 * read link for PDF entries. Tapping the link opens a local PDF directly. For a remote PDF it
 * first ensures a cached copy exists at Constant.CacheData plus the matching "MediaID", then opens
 * it in PdfRendererActivity on Lollipop and later, or in an external app below that. The page
 * label follows the pager's selection.
 */
package cn.lanroren.control.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.R;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

public class ViewIMGAty extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private TextView pageText;
    /**
     * Per-page local file paths. When this array is non-null, its length sets the page count, and
     * it is checked first on every page; a page whose entry here is empty falls back to the URL at
     * the same index.
     */
    String[] localPaths;
    String[] urlPaths;
    /**
     * Indexed in parallel with urlPaths; each entry names the cache file used for the remote PDF
     * at that position.
     */
    String[] mediaIds;
    /**
     * Mirrors getCount(): the local array's length, else the URL array's length, else 0. It is
     * only used for the "n/total" label.
     */
    int pageCount;
    Handler handler = new Handler();
    private String guid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewimg);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        guid = getIntent().getStringExtra("Guid");
        localPaths = getIntent().getStringArrayExtra("LocalPath");
        urlPaths = getIntent().getStringArrayExtra("UrlPath");
        mediaIds = getIntent().getStringArrayExtra("MediaID");

        if(localPaths != null){
            pageCount = localPaths.length;
        }else if(urlPaths != null){
            pageCount = urlPaths.length;
        }else{
            pageCount = 0;
        }

        pageText = (TextView) findViewById(R.id.page_text);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // "ImageIndex" is zero-based, and the label adds one, e.g. index 2 of 5 images shows 3/5.
        // The listener is registered after setCurrentItem, so this jump triggers no onPageSelected
        // call here, and the label is set by hand below.
        viewPager.setCurrentItem(getIntent().getIntExtra("ImageIndex", 0));
        viewPager.addOnPageChangeListener(this);

        pageText.setText(String.valueOf(getIntent().getIntExtra("ImageIndex", 0) + 1 + "/" + (pageCount)));

    }

    /**
     * Builds one page view per position when the pager asks and removes it when the pager discards
     * it. The inflated view itself is the page key, which isViewFromObject compares by identity.
     */
    class ImagePagerAdapter extends PagerAdapter {


        @Override
        public void destroyItem(android.view.ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if(localPaths != null){
                return localPaths.length;
            }else if(urlPaths != null){
                return urlPaths.length;
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, final int position) {
            // The view is inflated with no parent so that it can be added to the container
            // explicitly at the end of this method.
            View view = LayoutInflater.from(ViewIMGAty.this).inflate(R.layout.zoomimg, null);
            final ZoomImageView zoomImageView = (ZoomImageView) view.findViewById(R.id.zoom_image_view);

            final TextView read = (TextView) view.findViewById(R.id.txtRead);
            final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);

            BitmapRequestBuilder<String, Bitmap> builder = null;
            BitmapTypeRequest<Integer> intRequest = null;
            // Used only for real image loads. It shows the spinner when loading starts and hides
            // it on success, failure or clear. PDF and empty pages load straight into the view
            // instead, so this spinner is not driven for them.
            SimpleTarget target = new SimpleTarget() {
                void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation){
                    loading.setVisibility(View.GONE);
                    zoomImageView.setImageBitmap(bitmap);
                }
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    loading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    loading.setVisibility(View.GONE);
                    // Local images show the error as background, remote images as bitmap.
                    if (localPaths != null && !TextUtils.isEmpty(localPaths[position])) {
                        zoomImageView.setBackgroundResource(R.drawable.image_error);
                    } else {
                        zoomImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_error));
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    showBitmap((Bitmap)resource, glideAnimation);
                }

            };
            // Source choice for this page: a non-empty local path wins. A local path that is
            // neither an image by SFBitMapUtil.IsImage nor contains ".pdf" starts no load, and the
            // read link's visibility is left untouched.
            if (localPaths != null &&
                    !TextUtils.isEmpty(localPaths[position])) {
                if (SFBitMapUtil.IsImage(localPaths[position])) {
                    read.setVisibility(View.GONE);
                    // override(900, 900) bounds the decoded size. DiskCacheStrategy.NONE means
                    // every time the page is rebuilt, the image is read from its source again
                    // rather than from Glide's disk cache.
                    builder = Glide.with(getApplicationContext())
                            .load(localPaths[position])
                            .asBitmap()
                            .placeholder(R.drawable.image_no)
                            .priority(Priority.IMMEDIATE)
                            .override(900, 900)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);
                    builder.into(target);
                } else if (localPaths[position].contains(".pdf")) {
                    // ".pdf" is matched anywhere in the path, not only as a suffix. Such pages
                    // show the static PDF icon with the read link visible.
                    read.setVisibility(View.VISIBLE);
                    intRequest = Glide.with(getApplicationContext())
                            .load(R.drawable.img_pdf)
                            .asBitmap();
                    intRequest.placeholder(R.drawable.img_pdf)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(zoomImageView);
                }
            } else if (urlPaths != null &&
                    !TextUtils.isEmpty(urlPaths[position])) {
                // Remote entries are treated as images unless the URL contains ".pdf"; no IsImage
                // check is applied to them.
                if (!urlPaths[position].contains(".pdf")) {
                    read.setVisibility(View.GONE);
                    builder = Glide.with(getApplicationContext())
                            .load(urlPaths[position])
                            .asBitmap()
                            .placeholder(R.drawable.image_no)
                            .priority(Priority.IMMEDIATE)
                            .override(900, 900)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);
                    builder.into(target);
                } else {
                    read.setVisibility(View.VISIBLE);
                    intRequest = Glide.with(getApplicationContext())
                            .load(R.drawable.img_pdf)
                            .asBitmap();
                    intRequest.placeholder(R.drawable.img_pdf)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(zoomImageView);
                }
            } else {
                // With no usable local path or URL, the no-image drawable is shown and the read
                // link is hidden.
                read.setVisibility(View.GONE);
                intRequest = Glide.with(getApplicationContext())
                        .load(R.drawable.image_no)
                        .asBitmap();
                intRequest.placeholder(R.drawable.image_no)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(zoomImageView);
            }

            // The link is visible only on PDF pages. The handler works out the source again from
            // the arrays at this position when it is clicked.
            read.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (localPaths != null && !TextUtils.isEmpty(localPaths[position])) {
                        File f = new File(localPaths[position]);
                        // A local file that no longer exists is ignored without any message.
                        if (!f.exists())
                            return;
                        // PdfRendererActivity depends on PdfRenderer, which exists from API 21.
                        // Older devices hand the file to an external viewer instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Intent intent = new Intent(ViewIMGAty.this, PdfRendererActivity.class);
                            intent.putExtra("sPDFAddress", localPaths[position]);
                            startActivity(intent);
                        } else {
                            Uri uri = Uri.fromFile(f);
                            Intent application = new Intent(Intent.ACTION_VIEW);
                            application.setDataAndType(uri, "application/pdf");
                            application.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                startActivity(application);//这里一定要catch一个异常，有可能手机上没有应用打开PDF
                            } catch (Exception e) {
                                Toast.makeText(ViewIMGAty.this,"没有找到应用打开该类型的文件",Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (urlPaths != null && !TextUtils.isEmpty(urlPaths[position])) {
                        // The cache file is named by the media ID under Constant.CacheData. A PDF
                        // that was fetched once is reused on later taps without another download.
                        File f = new File(Constant.CacheData + mediaIds[position]);
                        if (!f.exists()) {
                            // When no cached copy exists, the download is requested through
                            // SFAccessQueue with the same directory, media ID and URL. Only
                            // onSuccess opens the viewer, and onFailure shows the message it
                            // receives. The return after this call keeps the code below from
                            // opening a file that is not there yet.
                            SFAccessQueue.getInstance().setOnGetFile(ViewIMGAty.this,
                                    Constant.CacheData,
                                    mediaIds[position], urlPaths[position], true, true, new ISFDataListener<Object>() {
                                        @Override
                                        public void onFailure(int errorcode, String strMsg) {
                                           Toast.makeText(ViewIMGAty.this, strMsg, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onSuccess(Object obj) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                Intent intent = new Intent(ViewIMGAty.this, PdfRendererActivity.class);
                                                intent.putExtra("sPDFAddress", Constant.CacheData + mediaIds[position]);
                                                startActivity(intent);
                                            }else{
                                                // f was built from the cache path before the
                                                // download, so its Uri names the file that was just
                                                // saved there.
                                                Uri uri = Uri.fromFile(f);
                                                Intent application = new Intent(Intent.ACTION_VIEW);
                                                application.setDataAndType(uri, "application/pdf");
                                                application.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                try {
                                                    startActivity(application);//这里一定要catch一个异常，有可能手机上没有应用打开PDF
                                                } catch (Exception e) {
                                                         Toast.makeText(ViewIMGAty.this,"没有找到应用打开该类型的文件",Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Intent intent = new Intent(ViewIMGAty.this, PdfRendererActivity.class);
                            intent.putExtra("sPDFAddress", Constant.CacheData + mediaIds[position]);
                            startActivity(intent);
                        } else {
                            Uri uri = Uri.fromFile(f);
                            Intent application = new Intent(Intent.ACTION_VIEW);
                            application.setDataAndType(uri, "application/pdf");
                            application.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                startActivity(application);//这里一定要catch一个异常，有可能手机上没有应用打开PDF
                            } catch (Exception e) {
                                    Toast.makeText(ViewIMGAty.this,"没有找到应用打开该类型的文件",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
            // The returned view becomes the key that destroyItem later removes and
            // isViewFromObject matches.
            container.addView(view, 0);
            return view;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the pager so that no page callbacks reach it after
        // destruction.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // Keeps the label in step with swipes, e.g. selecting index 0 of 4 pages shows 1/4.
        pageText.setText(String.valueOf(index + 1 + "/" + pageCount));
    }

}
