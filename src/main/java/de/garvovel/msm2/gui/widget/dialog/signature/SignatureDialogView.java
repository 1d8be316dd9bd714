/*
 * Custom view that records one finger stroke at a time and burns each finished stroke into a
 * bitmap supplied by the SignatureListener. Touch events drive a three-state machine. onDraw
 * commits a stroke in APPLY_PATH by drawing it, together with the subscriber text, onto the
 * listener's bitmap through a private Canvas, then resets the state and notifies the listener.
 * Every frame shows the listener's bitmap horizontally centred and aligned to the bottom edge,
 * with the live stroke drawn on top while a finger is down. A listener must be set before the
 * first draw, because onDraw calls it without a null check.
 */
package de.garvovel.msm2.gui.widget.dialog.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.detail.ui.field.UISignatureUtil;
import de.garvovel.msm2.gui.layout.type.RID;

public class SignatureDialogView extends View {
    
    private final Paint paint;
    /**
     * Off-screen canvas reused for every commit. It is pointed at the listener's bitmap each time
     * a stroke is applied.
     */
    private final Canvas canvas;
    private SignatureListener listener;
    /**
     * The stroke being drawn. It is null when no stroke is in progress, and again after a stroke
     * is committed or cancelled.
     */
    private Path path;
    private State state;
    
    public SignatureDialogView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas();
        state = State.AWAIT_TOUCH_DOWN;
        setClickable(true);
    }
    
    public static SignatureDialogView create(Base base) {
        SignatureDialogView view = new SignatureDialogView(base.activity());
        return UI.setup(view, RID.DIALOG_SIGNATURE_VIEW);
    }
    
    public void setListener(SignatureListener listener) {
        this.listener = listener;
    }
    
    /**
     * A down event starts a stroke only when idle, moves extend it, up leaves it for the next
     * draw to commit, and cancel discards it. Other actions are refused and cause no redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float posx = event.getX();
        float posy = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (state == State.AWAIT_TOUCH_DOWN) {
                    state = State.AWAIT_TOUCH_MOVE;
                    path = new Path();
                    path.moveTo(posx, posy);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == State.AWAIT_TOUCH_MOVE) {
                    path.lineTo(posx, posy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (state == State.AWAIT_TOUCH_MOVE) {
                    state = State.APPLY_PATH;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (state == State.AWAIT_TOUCH_MOVE) {
                    state = State.AWAIT_TOUCH_DOWN;
                    path = null;
                }
                break;
            default:
                return false;
        }
        // Every handled action triggers a redraw, even when the state check ignored it.
        invalidate();
        return true;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        int strokeWidth = UISignatureUtil.calculateStrokeWidth(canvas);
        if (state == State.APPLY_PATH) {
            // The listener receives the view's size and returns the bitmap the stroke is burned
            // into. The commit happens during drawing, so it waits for the first frame after the
            // finger lifts.
            Bitmap signature = listener.getResult(canvasWidth, canvasHeight);
            this.canvas.setBitmap(signature);
            drawPath(this.canvas, paint, path, strokeWidth);
            UISignatureUtil.drawSubscriber(this.canvas, paint, listener.getSubscriber());
            // The state and path are reset before the listener is notified, so a new stroke can
            // begin right away.
            state = State.AWAIT_TOUCH_DOWN;
            path = null;
            listener.onSignatureUpdated();
        }
        
        // A null bitmap leaves only the white background and any live stroke.
        Bitmap view = listener.getResult(0, 0);
        if (view != null) {
            // The integer division happens before the float conversion. For example, a 500-wide
            // view and a 301-wide bitmap give 199 / 2 = 99.
            float posx = (canvasWidth - view.getWidth()) / 2;
            float posy = canvasHeight - view.getHeight();
            canvas.drawBitmap(view, posx, posy, paint);
        }
        
        if (state == State.AWAIT_TOUCH_MOVE) {
            drawPath(canvas, paint, path, strokeWidth);
        }
    }
    
    /**
     * The paint is shared with bitmap drawing, so the stroke settings are reapplied on every call.
     * A null path draws nothing.
     */
    private void drawPath(Canvas canvas, Paint paint, Path path, int strokeWidth) {
        if (path != null) {
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(path, paint);
        }
    }
    
    /**
     * APPLY_PATH lasts only from an up event until the next onDraw.
     */
    private enum State {
        AWAIT_TOUCH_DOWN,
        AWAIT_TOUCH_MOVE,
        APPLY_PATH,
    }
    
}
