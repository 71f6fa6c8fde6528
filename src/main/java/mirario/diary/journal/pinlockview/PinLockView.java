package mirario.diary.journal.pinlockview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.crypto.Callback;
import mirario.diary.journal.R;

/**
 * Number pad of the lock screen. The digit keys type into the password field, the delete key
 * removes its last character, and a fingerprint mark shows when a fingerprint may unlock instead.
 */
public class PinLockView extends LinearLayout {

    /** The field the keys type into; set by the lock screen. */
    public EditText editText;

    private final List<TextView> keys = new ArrayList<>();
    private final TextView deleteKey;
    private final ImageView fingerprintMark;
    private Callback<Void> numberClickCallback;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.pin_lock_view, this);
        deleteKey = findViewById(R.id.pin_delete);
        fingerprintMark = findViewById(R.id.pin_fingerprint);

        OnClickListener digitListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText != null) {
                    editText.append(((TextView) v).getText());
                }
                if (numberClickCallback != null) {
                    numberClickCallback.onResult(null);
                }
            }
        };
        for (int row = 0; row < getChildCount(); row++) {
            ViewGroup keyRow = (ViewGroup) getChildAt(row);
            for (int i = 0; i < keyRow.getChildCount(); i++) {
                View key = keyRow.getChildAt(i);
                if (key instanceof TextView) {
                    keys.add((TextView) key);
                    if (key != deleteKey) {
                        key.setOnClickListener(digitListener);
                    }
                }
            }
        }
        deleteKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText != null && editText.length() > 0) {
                    editText.getText().delete(editText.length() - 1, editText.length());
                }
            }
        });
        deleteKey.setEnabled(false);
    }

    /** Called when a digit key is pressed, after the digit has been typed. */
    public void setOnNumberClickCallback(Callback<Void> callback) {
        this.numberClickCallback = callback;
    }

    /** Follows the field's text: the delete key works only while there is something to delete. */
    public void syncText(Editable text) {
        deleteKey.setEnabled(text != null && text.length() > 0);
    }

    public void setTextColor(int color) {
        for (TextView key : keys) {
            key.setTextColor(color);
        }
        fingerprintMark.setColorFilter(color);
    }

    /** Shows the fingerprint mark when the fingerprint sensor is listening. */
    public void setAllowBiometric(boolean allow) {
        fingerprintMark.setVisibility(allow ? VISIBLE : INVISIBLE);
    }
}
