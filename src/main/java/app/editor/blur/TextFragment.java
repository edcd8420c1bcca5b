/*
 * Edits a working copy of a TextSticker and shows every change on an EditText preview.
 * onCreateView starts from either a fresh sticker placed from the screen size or a copy of the
 * "text_data" argument. It then wires the text field, a font grid, text and background color
 * grids, two opacity seek bars and the tool icons, and each control writes to textData before
 * mirroring the result onto the field. showPanel switches between the keyboard, font, color and
 * background color panels, and updateToolIcons highlights the matching tool. "Preview Text" stands
 * for empty input: the watcher stores it when the field is cleared, OK refuses to confirm while it
 * is the text, and otherwise OK passes textData to OnTextConfirmedListener and hides the keyboard.
 */
package app.editor.blur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garreza.photo.widgets.collage.TextStickerEditText;

import app.editor.blur.adapter.ColorGridAdapter;
import app.editor.blur.adapter.FontListAdapter;
import core.photo.app.utils.DimenUtils;
import core.photo.app.utils.FileUtils;
import app.editor.blur.model.text.TextSticker;
import app.common.lib.ui.widget.text.FontLoader;
import app.common.lib.ui.widget.text.PaintUtils;
import beautyroom.light.spiral.photo.editor2.R;

import java.io.IOException;

public class TextFragment extends Fragment {

    /**
     * Receives textData when OK is pressed with real text; when null, OK only hides the keyboard.
     */
    public OnTextConfirmedListener confirmListener;

    /**
     * Set in onCreateView; the OK handler fetches the activity again if this is null before
     * showing a toast.
     */
    public Activity hostActivity;

    /**
     * Working sticker filled with copyFrom from either the argument or a freshly positioned
     * sticker; every control edits this object.
     */
    public TextSticker textData;

    public TextStickerEditText textEditText;
    /**
     * 0 is left, 1 center and 2 right, as mapped by setAlignment; the align button adds one and
     * reduces modulo 3.
     */
    public int alignIndex = 0;
    public String[] fontNames;

    public FontListAdapter fontAdapter;
    public GridView gridViewBackgroundColor;
    public GridView gridViewColor;
    public View gridViewColorContainer;
    public View gridViewBackgroundColorContainer;
    public GridView gridViewFont;

    public View.OnClickListener onClickListener;
    public ImageView imageViewKeyboard;
    public ImageView imageViewFont;
    public ImageView imageViewColor;
    public ImageView imageViewBgColor;
    public ImageView imageViewAlign;
    /**
     * The four tool icons, in the same order as the showPanel indices: keyboard, font, color,
     * background color.
     */
    public View[] menuViewArr;
    public ImageView imageViewOk;
    public SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;
    /**
     * Unselected align icon for the current alignment, set by setAlignment and restored by
     * updateToolIcons whenever another tool is highlighted.
     */
    public int imageViewAlignRes;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The listeners are created here, before any view exists, and attached to the views in
     * onCreateView.
     */
    public TextFragment() {
        alignIndex = 0;
        this.onClickListener = new ToolClickListener();
        this.onSeekBarChangeListener = new OpacitySeekListener();
        this.menuViewArr = new View[4];
        this.imageViewAlignRes = R.drawable.ic_paragraph;
    }

    public void setOnTextConfirmedListener(OnTextConfirmedListener listener) {
        confirmListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_canvas_texview, container, false);

        hostActivity = getActivity();

        SeekBar textOpacityBar = rootView.findViewById(R.id.seekbar_text_color_opacity);
        textOpacityBar.setOnSeekBarChangeListener(this.onSeekBarChangeListener);

        SeekBar backgroundOpacityBar = rootView.findViewById(R.id.seekbar_text_background_color_opacity);
        backgroundOpacityBar.setOnSeekBarChangeListener(this.onSeekBarChangeListener);

        imageViewKeyboard = rootView.findViewById(R.id.text_lib_keyboard);
        imageViewFont = rootView.findViewById(R.id.text_lib_font);
        imageViewColor = rootView.findViewById(R.id.text_lib_color);
        imageViewBgColor = rootView.findViewById(R.id.text_lib_bg_color);
        imageViewAlign = rootView.findViewById(R.id.text_lib_align);
        imageViewOk = rootView.findViewById(R.id.text_lib_ok);

        this.menuViewArr[0] = this.imageViewKeyboard;
        this.menuViewArr[1] = this.imageViewFont;
        this.menuViewArr[2] = this.imageViewColor;
        this.menuViewArr[3] = this.imageViewBgColor;

        this.imageViewKeyboard.setOnClickListener(this.onClickListener);
        this.imageViewFont.setOnClickListener(this.onClickListener);
        this.imageViewColor.setOnClickListener(this.onClickListener);
        this.imageViewBgColor.setOnClickListener(this.onClickListener);
        this.imageViewAlign.setOnClickListener(this.onClickListener);
        this.imageViewOk.setOnClickListener(this.onClickListener);

        this.textEditText = rootView.findViewById(R.id.text_lib_edittext);
        EditText editText = this.textEditText;
        // The no-suggestions and filter flags are OR-ed into the field's existing input type, so
        // its other type bits are kept.
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);

        // arg is never null from here on, because a missing arguments bundle is replaced by an
        // empty one.
        Bundle arg = getArguments() != null ? getArguments() : new Bundle();
        if (arg != null) {
            TextSticker srcData = (TextSticker) arg.getSerializable("text_data");

            if (srcData == null) {
                // A new sticker uses the myFontSize dimension and is placed from the bounds of
                // "Preview Text". On a 1080x1920 screen with 300-pixel-wide bounds, x = 540 - 150
                // = 390 and y = 1920 / 3 = 640.
                TextSticker textSticker = new TextSticker(hostActivity.getResources().getDimension(R.dimen.myFontSize));
                float screenWidth = getResources().getDisplayMetrics().widthPixels;
                float screenHeight = getResources().getDisplayMetrics().heightPixels;
                Rect r = new Rect();
                String text = "Preview Text";
                textSticker.paint.getTextBounds(text, 0, text.length(), r);
                textSticker.x = (screenWidth / 2) - (r.width() / 2);
                textSticker.y = screenHeight / 3;
                this.textEditText.setText("");
                this.textData = new TextSticker();
                this.textData.copyFrom(textSticker);
            } else {
                this.textData = new TextSticker();
                this.textData.copyFrom(srcData);
                // The placeholder is not copied into the field, so the user starts from an empty
                // field rather than having to delete it.
                if (!this.textData.text.equals("Preview Text")) {
                    this.textEditText.setText(this.textData.text, TextView.BufferType.EDITABLE);
                }
                // Alignment is restored from the paint; setAlignment needs textEditText and the
                // tool icons, which are assigned above.
                setAlignment(PaintUtils.getAlignIndex(this.textData.paint));

                this.textEditText.setTextColor(this.textData.paint.getColor());

                if (this.textData.getFontPath() != null) {
                    // The stored font path is set again with the activity, and the same asset
                    // typeface is applied to the field; a null typeface leaves the field's current
                    // one.
                    this.textData.setFontPath(this.textData.getFontPath(), hostActivity);
                    Typeface tempFont = FontLoader.getTypeface(hostActivity, this.textData.getFontPath());

                    if (tempFont != null) {
                        this.textEditText.setTypeface(tempFont);
                    }
                }
                // The seek bars start at the stored alphas (0 to 255); their listener is already
                // attached, so these calls run OpacitySeekListener, which writes the same values
                // back.
                backgroundOpacityBar.setProgress(this.textData.getBackgroundAlpha());
                textOpacityBar.setProgress(this.textData.paint.getAlpha());
                this.textEditText.setBackgroundColor(this.textData.getBackgroundColor());
            }
        }

        this.gridViewColorContainer = rootView.findViewById(R.id.gridViewColorContainer);
        this.gridViewBackgroundColorContainer = rootView.findViewById(R.id.gridViewBackgroundColorContainer);
        this.gridViewFont = rootView.findViewById(R.id.gridview_font);
        try {
            // Font files are listed from the "font_text" assets folder; on failure a message is
            // shown and the adapter is built with a null array.
            this.fontNames = getActivity().getAssets().list("font_text");
        } catch (IOException e) {
            e.printStackTrace();

            DimenUtils.showMessage(getContext(), "Không load được fonts");
        }
        this.fontAdapter = new FontListAdapter(this.hostActivity, R.layout.item_row_text_sticker, this.fontNames);
        this.gridViewFont.setAdapter(this.fontAdapter);
        this.gridViewFont.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The font path is "font_text/" plus the chosen file name. The typeface is applied
                // to the field only if it loads, but the path is stored on textData either way.
                Typeface tempFont = FontLoader.getTypeface(hostActivity, "font_text/" + TextFragment.this.fontNames[position]);
                if (tempFont != null) {
                    TextFragment.this.textEditText.setTypeface(tempFont);
                }
                TextFragment.this.textData.setFontPath("font_text/" + TextFragment.this.fontNames[position], TextFragment.this.hostActivity);
            }
        });

        final RelativeLayout textLib_layout = rootView.findViewById(R.id.text_lib_container);
        final RelativeLayout rootLayout = rootView.findViewById(R.id.text_lib_main_layout);

        // resize the container to the height taken by the soft keyboard
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // The keyboard height is estimated as root height minus the visible window
                        // frame. With a root of 1800 and a visible frame of 1000, the difference
                        // is 800 and the container is set to 800.
                        int rootviewheight = rootLayout.getHeight();
                        Rect rect = new Rect();

                        rootLayout.getWindowVisibleDisplayFrame(rect);
                        int visibleheight = rect.bottom - rect.top;
                        int heightdiff = rootviewheight - visibleheight;

                        // A difference of 150 pixels or less counts as no keyboard. The equality
                        // check skips requestLayout when the height is already set, since each
                        // layout pass fires this listener again.
                        if (heightdiff > 150 && textLib_layout.getLayoutParams().height != heightdiff) {
                            textLib_layout.getLayoutParams().height = heightdiff;
                            textLib_layout.requestLayout();
                        }
                    }
                }
        );

        // Focus is given to the field and the soft keyboard is requested, so typing can start as
        // soon as the panel opens.
        this.textEditText.requestFocus();
        this.textEditText.addTextChangedListener(new TextChangeWatcher());
        this.textEditText.setFocusableInTouchMode(true);
        this.textEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Lifting a touch off the text field switches back to keyboard mode. Returning
                // false keeps the normal EditText touch handling.
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    // Lifting a touch on the field switches back to the keyboard panel.
                    TextFragment.this.showPanel(0);
                }
                return false;
            }
        });

        ((InputMethodManager) this.hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(this.textEditText, 0);

        this.gridViewBackgroundColor = rootView.findViewById(R.id.gridViewBackgroundColor);
        // The background grid is built around TextSticker.defaultBackgroundColor, while the text
        // color grid below uses Color.WHITE.
        this.gridViewBackgroundColor.setAdapter(new ColorGridAdapter(this.hostActivity, TextSticker.defaultBackgroundColor));
        this.gridViewBackgroundColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The picked color is stored on textData, and the field then shows the background
                // color that textData reports back.
                TextFragment.this.textData.setBackgroundColor(
                        ((Integer) TextFragment.this.gridViewBackgroundColor.getItemAtPosition(position)).intValue());
                TextFragment.this.textEditText.setBackgroundColor(TextFragment.this.textData.getBackgroundColor());
            }
        });

        this.gridViewColor = rootView.findViewById(R.id.gridViewColor);
        this.gridViewColor.setAdapter(new ColorGridAdapter(this.hostActivity, Color.WHITE));
        this.gridViewColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // setTextColor on textData returns the color that is then applied to the field, so
                // the preview shows what textData keeps.
                TextFragment.this.textEditText.setTextColor(
                        TextFragment.this.textData.setTextColor(
                                ((Integer) TextFragment.this.gridViewColor.getItemAtPosition(position)).intValue()));
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the fragment is already visible, the keyboard is forced open with a toggle followed
        // by an explicit show request on the field.
        if (isVisible()) {
            InputMethodManager imm1 = ((InputMethodManager) this.hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE));

            imm1.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(this.textEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Index 1 gives center and 2 gives right; any other value gives left. For index 2, the first
     * branch sets the left selected icon, and the second branch then replaces it with the right
     * icons.
     */
    public void setAlignment(int index) {
        this.alignIndex = index;
        int drawableRes = 0;
        Align align = Align.LEFT;
        this.imageViewAlignRes = R.drawable.ic_paragraph_left;

        if (index == 1) {
            align = Align.CENTER;

            drawableRes = R.drawable.ic_paragraph_center_sel;
            this.imageViewAlignRes = R.drawable.ic_paragraph_center;
        } else {
            drawableRes = R.drawable.ic_paragraph_left_sel;
        }
        if (index == 2) {
            align = Align.RIGHT;

            drawableRes = R.drawable.ic_paragraph_right_sel;
            this.imageViewAlignRes = R.drawable.ic_paragraph_right;
        }

        // The field's gravity follows the same alignment as the paint, so the preview matches how
        // the sticker is drawn.
        this.textEditText.setGravity(align == Align.CENTER ? Gravity.CENTER : align == Align.RIGHT ? Gravity.RIGHT : Gravity.LEFT);

        this.textData.paint.setTextAlign(align);
        this.imageViewAlign.setImageResource(drawableRes);
        // The other four tool icons are reset to unselected, leaving only the align button
        // highlighted.
        this.imageViewKeyboard.setImageResource(R.drawable.ic_keyboard);
        this.imageViewFont.setImageResource(R.drawable.ic_font);
        this.imageViewColor.setImageResource(R.drawable.ic_color);
        this.imageViewBgColor.setImageResource(R.drawable.ic_text_bg_color);
    }

    /**
     * Cases 0, 1 and 2 highlight the keyboard, font or color icon. Case 3 leaves all three
     * unselected, and the background icon is set to unselected in every case. Any other index
     * returns without touching the icons.
     */
    public final void updateToolIcons(int index) {
        switch (index) {
            case 0:
                this.imageViewKeyboard.setImageResource(R.drawable.ic_keybroad_sel);
                this.imageViewFont.setImageResource(R.drawable.ic_font);
                this.imageViewColor.setImageResource(R.drawable.ic_color);
                break;
            case 1:
                this.imageViewKeyboard.setImageResource(R.drawable.ic_keyboard);
                this.imageViewFont.setImageResource(R.drawable.ic_font_sel);
                this.imageViewColor.setImageResource(R.drawable.ic_color);
                break;
            case 2:
                this.imageViewKeyboard.setImageResource(R.drawable.ic_keyboard);
                this.imageViewFont.setImageResource(R.drawable.ic_font);
                this.imageViewColor.setImageResource(R.drawable.ic_color_sel);
                break;
            case 3:
                this.imageViewKeyboard.setImageResource(R.drawable.ic_keyboard);
                this.imageViewFont.setImageResource(R.drawable.ic_font);
                this.imageViewColor.setImageResource(R.drawable.ic_color);
                break;
            default:
                return;
        }
        this.imageViewBgColor.setImageResource(R.drawable.ic_text_bg_color);
        // The align button goes back to its unselected icon for the current alignment.
        this.imageViewAlign.setImageResource(this.imageViewAlignRes);
    }

    public void selectTool(int index) {
        updateToolIcons(index);
    }

    /**
     * At most one of the font grid, the color container and the background container is visible; 0
     * hides all three for typing. Indices outside 0 to 3 change nothing.
     */
    public void showPanel(int menuIndex) {
        switch (menuIndex) {
            case 0:
                this.gridViewFont.setVisibility(View.GONE);
                this.gridViewColorContainer.setVisibility(View.GONE);
                this.gridViewBackgroundColorContainer.setVisibility(View.GONE);

                selectTool(0);
                break;
            case 1:
                this.gridViewFont.setVisibility(View.VISIBLE);
                this.gridViewColorContainer.setVisibility(View.GONE);
                this.gridViewBackgroundColorContainer.setVisibility(View.GONE);

                selectTool(1);
                break;
            case 2:
                this.gridViewFont.setVisibility(View.GONE);
                this.gridViewColorContainer.setVisibility(View.VISIBLE);
                this.gridViewBackgroundColorContainer.setVisibility(View.GONE);

                selectTool(2);
                break;
            case 3:
                this.gridViewFont.setVisibility(View.GONE);
                this.gridViewColorContainer.setVisibility(View.GONE);
                this.gridViewBackgroundColorContainer.setVisibility(View.VISIBLE);

                selectTool(3);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Every cached typeface slot is nulled and then the list reference is dropped, before the
        // fragment finishes destroying.
        if (this.fontAdapter != null) {
            if (this.fontAdapter.typefaces != null) {
                int size = this.fontAdapter.typefaces.size();
                for (int i = 0; i < size; i++) {
                    this.fontAdapter.typefaces.set(i, null);
                }
            }
            this.fontAdapter.typefaces = null;
        }
        super.onDestroy();
    }

    public class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
        public OpacitySeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean arg2) {
            int id = bar.getId();

            if (id == R.id.seekbar_text_color_opacity) {
                // Progress is applied only within 0 to 255, the range of a Paint alpha.
                if (progress >= 0 && progress <= 255) {
                    TextFragment.this.textData.paint.setAlpha(progress);
                    TextFragment.this.textEditText.setTextColor(TextFragment.this.textData.paint.getColor());
                }
            } else if (id == R.id.seekbar_text_background_color_opacity && progress >= 0 && progress <= 255) {
                // Background alpha is stored on textData, and the field shows the combined color
                // that textData returns.
                TextFragment.this.textData.setBackgroundAlpha(progress);
                TextFragment.this.textEditText.setBackgroundColor(TextFragment.this.textData.getBackgroundColor());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    }


    public class TextChangeWatcher implements TextWatcher {
        public TextChangeWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // compareToIgnoreCase("") is non-zero for any non-empty string, so only an empty field
            // stores the "Preview Text" placeholder.
            String text = s.toString().compareToIgnoreCase("") != 0 ? s.toString() : "Preview Text";
            TextFragment.this.textData.text = text;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public class ToolClickListener implements View.OnClickListener {
        public ToolClickListener() {
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.text_lib_font) {
                // Font and color tools hide the keyboard before showing their panel; the keyboard
                // tool toggles the soft input instead.
                FileUtils.hideKeyboard(getActivity());
                TextFragment.this.showPanel(1);
            } else if (id == R.id.text_lib_keyboard) {
                TextFragment.this.showPanel(0);
                ((InputMethodManager) TextFragment.this.hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else if (id == R.id.text_lib_color) {
                ((InputMethodManager) TextFragment.this.hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(TextFragment.this.textEditText.getWindowToken(), 0);
                TextFragment.this.showPanel(2);
            } else if (id == R.id.text_lib_bg_color) {
                ((InputMethodManager) TextFragment.this.hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(TextFragment.this.textEditText.getWindowToken(), 0);
                TextFragment.this.showPanel(3);
            } else if (id == R.id.text_lib_align) {
                // Clicks cycle the alignment 0, 1, 2, 0; setAlignment stores the reduced value, so
                // alignIndex stays within 0 to 2.
                TextFragment.this.alignIndex += 1;
                TextFragment.this.setAlignment(TextFragment.this.alignIndex % 3);
            } else if (id == R.id.text_lib_ok) {
                String text = TextFragment.this.textData.text;
                // The placeholder means nothing was typed, so a centered toast asks for text and
                // nothing is confirmed.
                if (text.compareToIgnoreCase("Preview Text") == 0) {
                    if (TextFragment.this.hostActivity == null) {
                        TextFragment.this.hostActivity = TextFragment.this.getActivity();
                    }

                    Toast toast = Toast.makeText(TextFragment.this.hostActivity, TextFragment.this.getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                } else if (text.length() == 0) {
                    if (TextFragment.this.hostActivity == null) {
                        TextFragment.this.hostActivity = TextFragment.this.getActivity();
                    }

                    Toast toast = Toast.makeText(TextFragment.this.hostActivity,
                            TextFragment.this.getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                } else {
                    // text is non-empty in this branch, so the first branch never runs and the
                    // same text is stored back.
                    if (text.length() == 0) {
                        TextFragment.this.textData.text = "Preview Text";
                    } else {
                        TextFragment.this.textData.text = text;
                    }

                    if (TextFragment.this.confirmListener != null) {
                        TextFragment.this.confirmListener.onTextConfirmed(TextFragment.this.textData);
                    }

                    ((InputMethodManager) TextFragment.this.hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(TextFragment.this.textEditText.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field takes focus again each time the fragment resumes.
        this.textEditText.requestFocus();
    }

    /**
     * Callback that receives the edited sticker when the user confirms with real text.
     */
    public interface OnTextConfirmedListener {
        void onTextConfirmed(TextSticker textSticker);
    }
}
