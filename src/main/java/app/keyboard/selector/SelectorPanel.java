/*
 * Runs a keyboard panel for moving the cursor, selecting text and copying, cutting, pasting or
 * deleting it in the current editor. Arrow taps send single D-pad key presses, and a long press
 * starts RepeatRunnable on the main-thread handler, which repeats the move until the finger lifts.
 * Select mode holds a left-shift key down so that cursor moves extend the selection; exitSelect
 * releases shift and applies the range that saveSelection stored. After most clicks and repeats,
 * refreshButtons reads the selection and clipboard and updates each action button's enabled state,
 * colour and label.
 */
package app.keyboard.selector;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.LEDKeyboardApplication;
import com.android.inputmethod.latin.LatinIME;
import com.zennobex.function.keyboardclipboard.ClipboardHelper;

import keyboard.strip.StripController;
import keyboard.strip.panel.KeyboardPanel;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;
import io.megaapp.keyboard.ledrgb.pro.R;

public class SelectorPanel
        extends KeyboardPanel
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * ARGB colours: the close-button tint, the tint and text colour of usable controls, and the
     * colour of disabled ones.
     */
    private int closeColor = 0xff000000;
    private int enabledColor = 0xff666666;
    private int disabledColor = 0xffdbdbdb;
    /**
     * Bound to the main looper, so repeated moves and the delayed refreshButtons calls run on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by onLongClick, which starts repeats, and onTouch, which stops them; onLongClick
     * creates it again if it is null.
     */
    private SelectorPanel.RepeatRunnable repeater;
    private TextView selectLabel;
    private ImageView arrowDown;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private ImageView arrowUp;
    private View copyButton;
    private View pasteButton;
    private View deleteButton;
    private View selectAllButton;
    private ImageView selectAllIcon;
    private TextView selectAllLabel;
    private ImageView copyIcon;
    private TextView copyLabel;
    private TextView deleteLabel;
    private TextView pasteLabel;
    private ImageView pasteIcon;
    private ImageView deleteIcon;
    /**
     * direct means arrows only move the cursor; select means shift is held so moves grow the
     * selection. onClick toggles it, and stopSelect and onReset put it back to direct.
     */
    private SelectorPanel.SelectMode mode;
    /**
     * Saved when selection starts. A negative start makes applySelection set both ends from the
     * first entry of getSelection().
     */
    private int selectionStart;
    /**
     * Second entry of getSelection(), saved together with selectionStart.
     */
    private int selectionEnd;

    // Repeats a cursor move while an arrow is held down.
    private class RepeatRunnable implements Runnable {
        /**
         * A null direction means no repeat is wanted; the next run() sees it and stops
         * rescheduling.
         */
        SelectorPanel.Direction direction = null;
        /**
         * Wait in milliseconds before the first repeat and between later ones: 200 for left and
         * right, 300 for up and down.
         */
        long repeatDelay = 200L;
        /**
         * True while a run() is queued on the handler, so startRepeat never queues a second copy.
         */
        private boolean running = false;

        RepeatRunnable() {
        }

        /**
         * Does one step of the repeat: one move in the current direction, then a button refresh,
         * since the selection may have changed.
         */
        private void fireRepeat() {
            if (this.direction == null) {
                return;
            }

            moveCursor(this.direction);
            refreshButtons();
        }

        /**
         * The delay changes only when the direction changes, and a null direction keeps the old
         * delay. If a run() is already queued, for example just after release and a new long
         * press, no new post is made; the queued run picks up the new direction.
         */
        void startRepeat(SelectorPanel.Direction direction) {
            if (this.direction != direction) {
                this.direction = direction;
                if (direction != SelectorPanel.Direction.right && direction != SelectorPanel.Direction.left) {
                    if (direction == SelectorPanel.Direction.top || direction == SelectorPanel.Direction.bottom) {
                        this.repeatDelay = 300L;
                    }
                } else {
                    this.repeatDelay = 200L;
                }
            }

            // The first repeat comes one delay after the long press: a long press on the left
            // arrow moves once after 200 ms, then every 200 ms until release.
            if (this.direction != null && !this.running) {
                this.running = true;
                handler.postDelayed(SelectorPanel.this.repeater, this.repeatDelay);
            }
        }

        @Override
        public void run() {
            // Removes any other queued copy of this runnable before re-posting, so at most one
            // stays pending.
            handler.removeCallbacks(this);
            if (this.direction == null) {
                this.running = false;
            } else {
                fireRepeat();
                this.running = true;
                handler.postDelayed(this, this.repeatDelay);
            }
        }
    }

    public SelectorPanel() {
        this.repeater = new SelectorPanel.RepeatRunnable();
        this.mode = SelectorPanel.SelectMode.direct;
    }

    /**
     * Runs after shift has been released in exitSelect. With a negative saved start both ends take
     * the first entry of getSelection(); otherwise the saved range goes to setSelection().
     */
    private void applySelection() {
        if (this.selectionStart < 0) {
            this.selectionEnd = LatinIME.getInstance().getInputHelper().getSelection()[0];
            this.selectionStart = this.selectionEnd;
        } else {
            LatinIME.getInstance().getInputHelper().setSelection(selectionStart, selectionEnd);
        }

    }

    /**
     * The label's selected view state mirrors the mode, so its style can show that select mode is
     * on.
     */
    private void updateSelectLabel() {
        if (this.selectLabel == null) {
            return;
        }
        this.selectLabel.setSelected(this.mode != SelectMode.direct);
    }

    /**
     * Does nothing without an input connection. With a selection, copy is enabled and the
     * select-all button turns into cut; paste follows the clipboard; delete is enabled when there
     * is a selection or at least one character before the cursor.
     */
    private void refreshButtons() {
        InputConnection ic = this.getInputConnection();
        if (ic == null) {
            return;
        }
        boolean empty = TextUtils.isEmpty(ic.getSelectedText(0));
        boolean clipboardHasText = ClipboardHelper.getInstance().hasText();
        setSelectAllState(!empty);
        setCopyEnabled(!empty);
        setPasteEnabled(clipboardHasText);
        setDeleteEnabled(!empty || !TextUtils.isEmpty(ic.getTextBeforeCursor(1, 0)));
    }

    private void sendKeyEvent(KeyEvent event) {
        if(getInputConnection() != null) {
            getInputConnection().sendKeyEvent(event);
        }
    }

    // Key codes 19-22 are the D-pad up, down, left and right keys.
    private void moveCursor(SelectorPanel.Direction direction) {
        // Moves go through the input helper, but the method still returns early with no input
        // connection; a null direction sends nothing.
        if (this.getInputConnection() == null) {
            return;
        }

        if (direction != null) {
            if (direction == SelectorPanel.Direction.top) {
                LatinIME.getInstance().getInputHelper().sendDownUpKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
            } else if (direction == SelectorPanel.Direction.bottom) {
                LatinIME.getInstance().getInputHelper().sendDownUpKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
            } else if (direction == SelectorPanel.Direction.left) {
                LatinIME.getInstance().getInputHelper().sendDownUpKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
            } else if (direction == SelectorPanel.Direction.right) {
                LatinIME.getInstance().getInputHelper().sendDownUpKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        }
    }

    /**
     * Each of these setters changes the clickable state and the label and icon colour together, so
     * the look matches what a tap will do.
     */
    private void setCopyEnabled(boolean enabled) {
        this.copyButton.setEnabled(enabled);
        int color = enabled ? enabledColor : disabledColor;
        this.copyLabel.setTextColor(color);
        KeyboardThemeManager.getInstance().applyTint(this.copyIcon, color);
    }

    private void setDeleteEnabled(boolean enabled) {
        this.deleteButton.setEnabled(enabled);
        int color = enabled ? enabledColor : disabledColor;
        deleteLabel.setTextColor(color);
        KeyboardThemeManager.getInstance().applyTint(this.deleteIcon, color);
    }

    private void setPasteEnabled(boolean enabled) {
        this.pasteButton.setEnabled(enabled);
        int color = enabled ? enabledColor : disabledColor;
        pasteLabel.setTextColor(color);
        KeyboardThemeManager.getInstance().applyTint(this.pasteIcon, color);
    }

    /**
     * This button is never disabled, so it always uses enabledColor. The Boolean tag stores which
     * action it shows, and onClick reads it to choose cut or select all.
     */
    private void setSelectAllState(boolean hasSelection) {
        this.selectAllButton.setTag(hasSelection);
        this.selectAllLabel.setTextColor(enabledColor);
        if (hasSelection) {
            this.selectAllLabel.setText(R.string.keyboard_selector_cut);
            this.selectAllIcon.setImageResource(R.drawable.ic_selector_cut);
        } else {
            selectAllLabel.setText(R.string.keyboard_selector_select_all);
            this.selectAllIcon.setImageResource(R.drawable.ic_selector_select_all);
        }

        KeyboardThemeManager.getInstance().applyTint(this.selectAllIcon, enabledColor);
    }

    /**
     * onClick sets mode to select before calling this, so the usual path saves the current range
     * as the anchor and then presses shift. In any other mode it only leaves selection.
     */
    private void startSelect() {
        if (this.getInputConnection() == null) {
            return;
        }
        this.saveSelection();
        if (mode != SelectMode.select) {
            this.exitSelect();
        } else {
            // Press left shift so cursor moves extend the selection.
            this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        }

    }

    /**
     * Releasing shift also ends select mode. Paste uses this alone, without applySelection, so the
     * saved range is not put back.
     */
    private void stopSelect() {
        if (this.getInputConnection() == null) {
            return;
        }

        // Release left shift.
        this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        this.mode = SelectMode.direct;
        this.updateSelectLabel();
    }

    /**
     * Shift is released first and the saved range applied second.
     */
    private void exitSelect() {
        this.stopSelect();
        this.applySelection();
    }

    @Override
    protected boolean keepsStripOpen(Context context) {
        return false;
    }

    private InputConnection getInputConnection() {
        return LatinIME.getInstance().getInputHelper().getInputConnection();
    }

    /**
     * Stores the editor's current selection bounds; getSelection() is expected to return at least
     * two entries.
     */
    private void saveSelection() {
        int[] selection = LatinIME.getInstance().getInputHelper().getSelection();
        this.selectionStart = selection[0];
        this.selectionEnd = selection[1];
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.keyboard_selector, null);
    }

    @Override
    public void onOpen(Intent intent) {
        super.onOpen(intent);
        // Marks the selector entry as the active strip item while the panel is open; onHide
        // switches it back to the keyboard entry.
        StripController.getInstance().selectStripItem(this.getContext(), "extra_strip_item_selector");
    }

    @Override
    public void onInflate(Intent intent) {
        super.onInflate(intent);
        View panelView = this.getView();
        View layout = panelView.findViewById(R.id.keyboard_selector_main_layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        int suggestionStripHeight = this.getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        // The panel fills the strip minus the suggestion-strip band: a 300 px strip with a 40 px
        // suggestion strip gives a 260 px layout.
        params.height = StripController.getInstance().getStripHeight(this.getContext()) - suggestionStripHeight;
        layout.setLayoutParams(params);
        View panel = panelView.findViewById(R.id.keyboard_selector);
        KeyboardThemeManager.getInstance().applyBackground(panel);
        KeyboardThemeManager.getInstance().applyTitleStyle(panelView.findViewById(R.id.keyboard_selector_title_tv));
        ImageButton closeButton = panelView.findViewById(R.id.keyboard_selector_top_close_btn);
        KeyboardThemeManager.getInstance().applyTint(closeButton, this.closeColor);
        closeButton.setOnClickListener(this);
        this.selectLabel = panelView.findViewById(R.id.select);
        this.selectLabel.setOnClickListener(this);
        KeyboardThemeManager.getInstance().applyTextStyle(this.selectLabel);
        this.arrowUp = panelView.findViewById(R.id.arrow_up);
        KeyboardThemeManager.getInstance().applyTint(this.arrowUp, this.enabledColor);
        this.arrowUp.setOnClickListener(this);
        this.arrowUp.setOnLongClickListener(this);
        // Arrows need all three listeners: a click makes one move, a long press starts repeating,
        // and touch-up or cancel stops it.
        this.arrowUp.setOnTouchListener(this);
        this.arrowDown = panelView.findViewById(R.id.arrow_down);
        KeyboardThemeManager.getInstance().applyTint(this.arrowDown, this.enabledColor);
        this.arrowDown.setOnClickListener(this);
        this.arrowDown.setOnLongClickListener(this);
        this.arrowDown.setOnTouchListener(this);
        this.arrowLeft = panelView.findViewById(R.id.arrow_left);
        KeyboardThemeManager.getInstance().applyTint(this.arrowLeft, this.enabledColor);
        this.arrowLeft.setOnClickListener(this);
        this.arrowLeft.setOnLongClickListener(this);
        this.arrowLeft.setOnTouchListener(this);
        this.arrowRight = panelView.findViewById(R.id.arrow_right);
        KeyboardThemeManager.getInstance().applyTint(this.arrowRight ,this.enabledColor);
        this.arrowRight.setOnClickListener(this);
        this.arrowRight.setOnLongClickListener(this);
        this.arrowRight.setOnTouchListener(this);
        this.copyButton = panelView.findViewById(R.id.copy);
        this.copyButton.setOnClickListener(this);
        this.copyIcon = panelView.findViewById(R.id.copy_iv);
        KeyboardThemeManager.getInstance().applyTint(this.copyIcon ,this.enabledColor);
        this.copyLabel = panelView.findViewById(R.id.copy_tv);
        KeyboardThemeManager.getInstance().applyTextStyle(this.copyLabel);
        this.pasteButton = panelView.findViewById(R.id.paste);
        this.pasteButton.setOnClickListener(this);
        this.pasteIcon = panelView.findViewById(R.id.paste_iv);
        KeyboardThemeManager.getInstance().applyTint(this.pasteIcon ,this.enabledColor);
        this.pasteLabel = panelView.findViewById(R.id.paste_tv);
        KeyboardThemeManager.getInstance().applyTextStyle(this.pasteLabel);
        this.deleteButton = panelView.findViewById(R.id.delete);
        this.deleteButton.setOnClickListener(this);
        this.deleteIcon = panelView.findViewById(R.id.delete_iv);
        KeyboardThemeManager.getInstance().applyTint(this.deleteIcon ,this.enabledColor);
        this.deleteLabel = panelView.findViewById(R.id.delete_tv);
        KeyboardThemeManager.getInstance().applyTextStyle(this.deleteLabel);
        this.selectAllButton = panelView.findViewById(R.id.select_all);
        this.selectAllButton.setOnClickListener(this);
        this.selectAllIcon = panelView.findViewById(R.id.select_all_iv);
        KeyboardThemeManager.getInstance().applyTint(this.selectAllIcon ,this.enabledColor);
        this.selectAllLabel = panelView.findViewById(R.id.select_all_tv);
        KeyboardThemeManager.getInstance().applyTextStyle(this.selectAllLabel);
        // Syncs the label, buttons and saved range with the editor as it is when the panel is
        // built.
        this.updateSelectLabel();
        this.refreshButtons();
        this.saveSelection();
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Cases that return early, such as copy with nothing selected or paste and select all with
        // no connection, skip the button refresh at the end.
        switch (v.getId()) {
            case R.id.arrow_up:
                moveCursor(Direction.top);
                break;
            case R.id.arrow_down:
                moveCursor(Direction.bottom);
                break;
            case R.id.arrow_left:
                moveCursor(Direction.left);
                break;
            case R.id.arrow_right:
                moveCursor(Direction.right);
                break;
            case R.id.select:
                if (mode == SelectMode.direct) {
                    mode = SelectMode.select;
                    startSelect();
                } else {
                    mode = SelectMode.direct;
                    exitSelect();
                }
                updateSelectLabel();
                break;
            case R.id.copy: {
                InputConnection conn = getInputConnection();
                // After copying, exitSelect releases shift, returns to direct mode and applies the
                // saved range; the toast uses the application context.
                if (conn != null && !TextUtils.isEmpty(conn.getSelectedText(0))) {
                    conn.performContextMenuAction(android.R.id.copy);
                    exitSelect();
                    Toast.makeText(LEDKeyboardApplication.getInstance(),
                            R.string.keyboard_clipboard_copy_success,
                            Toast.LENGTH_LONG).show();
                } else {
                    return;
                }
                break;
            }
            case R.id.paste: {
                InputConnection conn = getInputConnection();
                if (conn == null) {
                    return;
                }
                // The input helper is told the clipboard text before the editor's paste action
                // runs.
                LatinIME.getInstance().getInputHelper().onTextPasted(ClipboardHelper.getInstance().getText());
                conn.performContextMenuAction(android.R.id.paste);
                stopSelect();
                break;
            }
            case R.id.select_all: {
                InputConnection conn = getInputConnection();
                if (conn == null) {
                    return;
                }

                // The tag set by setSelectAllState decides the action: true cuts the current
                // selection, anything else selects all.
                if (Boolean.TRUE.equals(selectAllButton.getTag())) {
                    conn.performContextMenuAction(android.R.id.cut);
                } else {
                    conn.performContextMenuAction(android.R.id.selectAll);
                }
                break;
            }
            case R.id.delete: {
                InputConnection conn = getInputConnection();
                if(conn != null) {
                    if (TextUtils.isEmpty(conn.getSelectedText(0))) {
                        // Before the delete key is sent, onTextDeleted receives the selected text, or the
                        // one character before the cursor when nothing is selected.
                        LatinIME.getInstance().getInputHelper().onTextDeleted(conn.getTextBeforeCursor(1, 0).toString());
                    } else {
                        LatinIME.getInstance().getInputHelper().onTextDeleted(conn.getSelectedText(0).toString());
                    }
                }
                // The delete key is sent even when there is no input connection, and then only the
                // notification step is skipped.
                LatinIME.getInstance().getInputHelper().sendDownUpKeyEvent(KeyEvent.KEYCODE_DEL);
                break;
            }
            case R.id.keyboard_selector_top_close_btn:
                close();
                break;
            default:
                break;
        }

        // Posted rather than called directly, so the button state is read after the editor has had
        // a turn on the main thread to apply the action.
        handler.post(() -> refreshButtons());

    }

    @Override
    public boolean onLongClick(View v) {
        SelectorPanel.Direction direction;
        if (this.arrowUp == v) {
            direction = SelectorPanel.Direction.top;
        } else if (this.arrowDown == v) {
            direction = SelectorPanel.Direction.bottom;
        } else if (this.arrowLeft == v) {
            direction = SelectorPanel.Direction.left;
        } else {
            if (this.arrowRight != v) {
                // Any other view is ignored but still reported as handled.
                return true;
            }

            direction = SelectorPanel.Direction.right;
        }

        if (this.repeater == null) {
            this.repeater = new SelectorPanel.RepeatRunnable();
        }

        this.repeater.startRepeat(direction);
        // Returning true uses up the long press, so Android does not also send a click for the
        // same press.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int act = event.getAction();
        if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
            // Sets the direction to null without removing the queued run; that run sees null,
            // clears running and stops. Returning false lets click and long-click handling go on.
            this.repeater.startRepeat(null);
        }

        return false;
    }

    @Override
    public void onHide() {
        super.onHide();
        StripController.getInstance().selectStripItem(this.getContext(), "extra_strip_item_keyboard");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releases shift and applies the saved range, so the panel never resumes with shift still
        // held from before.
        this.exitSelect();
    }

    @Override
    public void onReset() {
        super.onReset();
        // Forces direct mode, leaves selection, then refreshes the buttons and label to match the
        // editor's current state.
        this.mode = SelectorPanel.SelectMode.direct;
        this.exitSelect();
        this.refreshButtons();
        this.updateSelectLabel();
    }

    /**
     * Each value maps to one D-pad key in moveCursor and to a repeat delay in RepeatRunnable.
     */
    private enum Direction {
        top,
        bottom,
        left,
        right;

    }

    private enum SelectMode {
        select,
        direct;

    }
}
