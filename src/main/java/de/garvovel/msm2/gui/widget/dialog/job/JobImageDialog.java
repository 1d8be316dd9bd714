/*
 * Shows a dialog with a thumbnail taken from a JobImageContext and, when that context is editable,
 * a text field for the image name. The constructor casts the given DialogContext to
 * JobImageContext, so any other context type fails with a ClassCastException, and it turns
 * cancelling off. Each edit in the name field is written straight back into the context, so the
 * context always holds the current name. applyTextValues has an effect only after the content is
 * built and only for editable contexts, because the field stays null otherwise.
 */
package de.garvovel.msm2.gui.widget.dialog.job;

import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.base.gui.widget.text.TextChangeListener;
import de.garvovel.detail.ui.field.UIImageView;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class JobImageDialog extends BaseDialog {
    
    private final JobImageContext imageContext;
    private EditText name;
    
    public JobImageDialog(BaseActivity activity, DialogContext context, DialogListener listener) {
        super(activity, context, listener);
        imageContext = (JobImageContext) context;
        setCancelable(false);
    }
    
    public void applyTextValues(String name) {
        if (this.name != null) {
            this.name.setText(name);
        }
    }
    
    @Override
    protected void onCreateContent(Base base, LinearLayout rootLayout) {
        UIImageView imageView = UIImageView.create(base);
        imageView.setup(imageContext.thumbnail);
        UI.gravity(imageView, Gravity.CENTER_HORIZONTAL);
        rootLayout.addView(imageView);
        
        if (imageContext.editable) {
            TextView prompt = base.text(UI.MATCH_WRAP, TID.TITLE, R.string.job_image_request_name);
            UI.margin(prompt, 0, VID.DIALOG_MARGIN_A);
            
            name = base.edit(UI.MATCH_WRAP, TID.LABEL);
            name.setBackground(RES.LABEL_BORDER.drawable());
            // The stored name is filled in before the listener is attached, so this initial fill
            // is not written back. Later applyTextValues calls do pass through the listener and
            // update the context.
            name.setText(imageContext.getImageName());
            name.setHint(R.string.job_image_request_name);
            UI.margin(name, 0, VID.DIALOG_MARGIN_B);
            name.addTextChangedListener(new TextChangeListener() {
                @Override
                public void onTextChanged(TextView view, String imageName) {
                    imageContext.setImageName(imageName);
                }
            });
            
            // The prompt and the field are added after the image, so they appear below it.
            rootLayout.addView(prompt);
            rootLayout.addView(name);
        }
    }
    
}
