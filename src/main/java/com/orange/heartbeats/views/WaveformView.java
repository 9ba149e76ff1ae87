package com.orange.heartbeats.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.orange.heartbeats.R;

/**
 * Draws the waveform image revealed from the left up to a progress percentage.
 */
public final class WaveformView extends View {

    private Paint paint;
    private Integer progress = 0;
    private Bitmap waveform;

    public WaveformView(Context context) {
        super(context);

        setWillNotDraw(false);
        paint = new Paint();
        paint.setColor(Color.parseColor("#ff6600"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);
        waveform = BitmapFactory.decodeResource(getResources(), R.drawable.orange_waveform);
    }

    /**
     * Expects 0 to 100; invalidate() schedules a redraw with the new value.
     */
    public final void setProgress(Integer progression) {
        progress = progression;
        this.invalidate();
    }

    @Override
    protected final void onDraw(final Canvas canvas) {

        // Integer arithmetic truncates before rounding: progress 50 on an 801 px canvas gives 400,
        // not 400.5.
        Integer progressPercentageX = Math.round(progress * canvas.getWidth() / 100);
        // Turn on hardware layers
        setLayerType(View.LAYER_TYPE_HARDWARE, new Paint(Paint.ANTI_ALIAS_FLAG));

        // At 0 progress nothing is drawn, so the waveform is hidden entirely.
        if (progressPercentageX > 0) {
            // On va utiliser un masque dans le mode de fusion PorterDuff.Mode.DST_IN donc qui ne garde que le masque la où précèdemment
            // la couche existait et la même couleur. Pour ce faire, on créée une image temporaire avec l'image à afficher, puis le masque.
            Bitmap source = waveform;
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            Bitmap scaledWaveform = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            float sourceWidth = source.getWidth();
            float sourceHeight = source.getHeight();
            Canvas scaledCanvas = new Canvas(scaledWaveform);
            // scale the waveform to the canvas width and center it vertically
            float scale = width / sourceWidth;
            Matrix matrix = new Matrix();
            matrix.postTranslate(0.0F, (height - sourceHeight * scale) / 2.0F);
            // preScale runs before the translation, so the offset is in canvas pixels, not source
            // pixels.
            matrix.preScale(scale, scale);
            Paint filterPaint = new Paint();
            filterPaint.setFilterBitmap(true);
            scaledCanvas.drawBitmap(source, matrix, filterPaint);

            Bitmap bitmap_mask = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas_mask = new Canvas(bitmap_mask);
            // The mask is opaque only from x = 0 to the progress point; its colour does not matter
            // under DST_IN.
            canvas_mask.drawRect(0, 0, progressPercentageX, canvas.getHeight(), paint);

            Paint patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            patternPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            canvas.drawBitmap(scaledWaveform, 0, 0, null);
            // DST_IN keeps already drawn waveform pixels only where the mask is opaque, clipping
            // it to the progress width.
            canvas.drawBitmap(bitmap_mask, 0, 0, patternPaint);
            patternPaint.setXfermode(null);
        }
        super.onDraw(canvas);
    }

}
