/*
 * Displays a PDF one page at a time: onCreate opens the file named by the "sPDFAddress" extra into
 * a PdfRenderer, then showPage renders one page into a bitmap for the zoom view and refreshes the
 * page label and buttons. Previous and Next clicks call showPage with the current index minus or
 * plus one, and the close icon finishes the activity. The descriptor, renderer and open page are
 * shared fields. At most one page is held open at a time, and onDestroy releases page, renderer
 * and descriptor.
 */
package cn.lanroren.control.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.R;

import java.io.File;
import java.io.IOException;

public class PdfRendererActivity extends Activity implements View.OnClickListener {

    private ZoomImageView  zoomImageView;
    private String filePath;
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;
    private ImageView closeButton;
    private TextView pageText;
    private Button previousButton;
    private Button nextButton;


    /**
     * Releases resources from the innermost outward: the page is closed before the renderer that
     * opened it, and the renderer before the descriptor it reads from.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void close() throws IOException {
        if (currentPage != null) {
            currentPage.close();
        }
        // The renderer may never have been opened if the file failed to open.
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        if (fileDescriptor != null) {
            fileDescriptor.close();
        }
    }

    /**
     * Indexes at or past the page count are ignored, e.g. index 5 in a 5-page file returns and
     * leaves the old page shown. Callers must not pass a negative index; onClick keeps to this
     * because updateControls disables Previous on page 0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showPage(int index) {
        if(pdfRenderer.getPageCount() <= index){
            return;
        }
        // Close the current page before opening another one.
        if (currentPage != null) {
            currentPage.close();
        }
        currentPage = pdfRenderer.openPage(index);
        // The bitmap is sized to the page's own width and height, and render with null clip and
        // transform fills all of it.
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(),
                Bitmap.Config.ARGB_8888);
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        zoomImageView.setImageBitmap(bitmap);

        updateControls();
    }

    /**
     * Sets up a {@link PdfRenderer} and related resources.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openPdf(Context context) throws IOException {
        // The descriptor field is set before the renderer is built, so if the PdfRenderer
        // constructor throws, close() in onDestroy still releases the opened descriptor.
        File file = new File(filePath);
        fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        pdfRenderer = new PdfRenderer(fileDescriptor);
    }

    /**
     * Updates the state of 2 control buttons in response to the current page index.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateControls() {
        int index = currentPage.getIndex();
        int pageCount = pdfRenderer.getPageCount();

        // Example: on index 2 of a 3-page file, Previous is enabled, Next is disabled because 3 <
        // 3 is false, and the label reads 3/3.
        previousButton.setEnabled(0 != index);

        nextButton.setEnabled(index + 1 < pageCount);
        pageText.setText((index + 1) + "/" + pageCount);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View view) {
        // Relies on the buttons' enabled state to keep the index handed to showPage within 0 to
        // pageCount - 1.
        if(view.getId() == R.id.btnPrevious){
            showPage(currentPage.getIndex() - 1);
        }
        else if(view.getId() == R.id.btnNext){
            showPage(currentPage.getIndex() + 1);
        }
        else if(view.getId() == R.id.imgOpe){
            finish();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfrenderer);
        // On API 19 and later the status bar becomes translucent, so the title layout is padded
        // down by the status bar height to stay visible below it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int height = SFMobileUtil.getStatusBarHeight(getApplicationContext());
            View view = findViewById(R.id.relTitleLay);
            view.setPadding(0, height, 0, 0);
        }
        filePath = getIntent().getStringExtra("sPDFAddress");
        try {
            // The PDF is opened before any views are looked up. On failure the early return skips
            // showPage, which would otherwise call into a null renderer.
            openPdf(this);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "文件打开失败:" + e, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);
        closeButton = (ImageView) findViewById(R.id.imgOpe);
        pageText = (TextView) findViewById(R.id.txtPage);
        previousButton = (Button) findViewById(R.id.btnPrevious);
        nextButton = (Button) findViewById(R.id.btnNext);

        closeButton.setBackgroundResource(R.drawable.icon_popclose);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Show the first page by default.
        showPage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An IOException while closing is only logged, because the activity is already being
        // destroyed.
        try {
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
