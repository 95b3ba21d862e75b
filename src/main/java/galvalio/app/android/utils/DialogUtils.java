/*
 * Builds and shows modal dialogs on a CommomDialog with the R.style.dialog style: message dialogs
 * with one or two buttons, a text-input prompt, one or two lists, a tail light form, a help panel,
 * a bottom photo picker, an instructions panel and a fault notice. Each method inflates its
 * layout, fills the views, wires click handlers and calls show(); most handlers call the caller's
 * listener first and then dismiss. Button captions come from shared static fields that the
 * constructor or setters fill. Construct an instance with a Context, or call the setters, before
 * showing the dialogs that use those captions, or the buttons get null text.
 */
package galvalio.app.android.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.common.CommomDialog;
import galvalio.app.android.common.ListAdapter;

import java.util.List;

public class DialogUtils {
    /**
     * Last text submitted from Dialog_EditText. It is written just before the listener runs and is
     * shared by every call, so each submit overwrites it.
     */
    private static String input;
    /**
     * Caption of the single button in Dialog_Have_Title, Dialog_NoTitle, Dialog_List and
     * Dialog_Two_List. It stays null until the constructor or SetButtonText runs.
     */
    public static String ButtonText;
    /**
     * Caption of the left (bt_cancel) button in the two-button dialogs and in Dialog_EditText.
     */
    public static String LeftButtonText;
    /**
     * Caption of the right (bt_ok) button in the two-button dialogs and in Dialog_EditText.
     */
    public static String RightButtonText;
    public static int BUTTON_OK = 1;
    public static int BUTTON_CANCEL = 2;


    /**
     * The instance holds no state of its own. Constructing it only resets the three static
     * captions to the localized OK/Cancel strings, which overwrites any text set earlier through
     * the setters.
     */
    public DialogUtils(Context context){
        ButtonText= context.getString(R.string.text_OK);
        RightButtonText=context.getString(R.string.text_OK);
        LeftButtonText=context.getString(R.string.text_Cancel);
    }

    /**
     * The captions are static, so this text applies to every later dialog, not just the next one,
     * and stays until it is set again.
     */
    public static void SetButtonText(String Text){
        ButtonText=Text;
    }

    public static void SetLeftButtonText(String Text){
        LeftButtonText=Text;
    }

    public static void SetRightButtonText(String Text){
        RightButtonText=Text;

    }
    /**
     * Titled confirm dialog. The left button calls onLeftClick and the right button calls
     * onRightClick, and each then dismisses. The listener must be non-null, because it is called
     * without a check when a button is clicked.
     */
    public static void Dialog_Have_Title_TwoBtn(Context context, String titile, String Content, final TwoButtonClickListener buttonClickListener) {
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        // With a null root the inflater ignores the layout_* attributes on the layout's root
        // element, so the dialog window and style control the outer size.
        View view = LayoutInflater.from(context).inflate(R.layout.view_two_btn_dialog, null);
        commomDialog.setContentView(view);
        ((TextView)view.findViewById(R.id.tv_dialog_title)).setText(titile);
        ((TextView)view.findViewById(R.id.tv_dialog_content)).setText(Content);
        Button bt_cancel = view.findViewById(R.id.bt_cancel);
        bt_cancel.setText(LeftButtonText);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so the dialog is still showing while the
                // listener runs. If the listener throws, the dismiss is skipped.
                buttonClickListener.onLeftClick();
                commomDialog.dismiss();
            }
        });
        Button bt_ok = view.findViewById(R.id.bt_ok);
        bt_ok.setText(RightButtonText);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClickListener.onRightClick();
                commomDialog.dismiss();
            }
        });
        commomDialog.show();
    }

    /**
     * Same layout as Dialog_Have_Title_TwoBtn with the title hidden. The content is centered
     * horizontally to make up for the missing heading.
     */
    public static void Dialog_NoTitle_TwoBtn(Context context, String Content, final TwoButtonClickListener buttonClickListener) {
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        View view = LayoutInflater.from(context).inflate(R.layout.view_two_btn_dialog, null);
        commomDialog.setContentView(view);
        // INVISIBLE rather than GONE, so the hidden title still takes up its space and the content
        // keeps the position it has in the titled version.
        view.findViewById(R.id.tv_dialog_title).setVisibility(View.INVISIBLE);
        TextView tv_dialog_content=view.findViewById(R.id.tv_dialog_content);
        tv_dialog_content.setText(Content);
        tv_dialog_content.setGravity(Gravity.CENTER_HORIZONTAL);
        Button bt_cancel = view.findViewById(R.id.bt_cancel);
        bt_cancel.setText(LeftButtonText);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClickListener.onLeftClick();
                commomDialog.dismiss();
            }
        });
        Button bt_ok = view.findViewById(R.id.bt_ok);

        bt_ok.setText(RightButtonText);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClickListener.onRightClick();
                commomDialog.dismiss();
            }
        });

        commomDialog.show();
    }

    /**
     * Single-button dialog with title and content. The button shows ButtonText, calls onClick and
     * then dismisses.
     */
    public static void Dialog_Have_Title(Context context, String Title,String Content, final ButtonClickListener buttonClickListener) {
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        View view = LayoutInflater.from(context).inflate(R.layout.view_have_title_dialog, null);
        commomDialog.setContentView(view);
        ((TextView)view.findViewById(R.id.tv_dialog_title)).setText(Title);
        ((TextView)view.findViewById(R.id.tv_dialog_content)).setText(Content);
        Button bt_dialog=view.findViewById(R.id.bt_ok);
        bt_dialog.setText(ButtonText);
        bt_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClickListener.onClick();
                commomDialog.dismiss();
            }
        });
        commomDialog.show();
    }

    /**
     * Single-button dialog that uses its own title-less layout instead of hiding a title view, so
     * only the content text is set.
     */
    public static void Dialog_NoTitle(Context context, String Content, final ButtonClickListener buttonClickListener) {
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        View view = LayoutInflater.from(context).inflate(R.layout.view_notitle_dialog, null);
        commomDialog.setContentView(view);
        ((TextView)view.findViewById(R.id.tv_dialog_content)).setText(Content);
        Button bt_dialog=view.findViewById(R.id.bt_ok);
        bt_dialog.setText(ButtonText);
        bt_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClickListener.onClick();
                commomDialog.dismiss();
            }
        });
        commomDialog.show();
    }

    /**
     * Text prompt. Cancel dismisses without calling the listener, so the caller gets no callback
     * when the user backs out. OK stores the field's text in the static input and passes it to
     * inputComplete.
     */
    public static void Dialog_EditText(Context context, String title,String Hint,final InputCompleteListener inputCompleteListener) {
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        View view = LayoutInflater.from(context).inflate(R.layout.view_edittext_dialog, null);
        commomDialog.setContentView(view);
        final EditText edt_dialog=view.findViewById(R.id.et_dialog);
        edt_dialog.setHint(Hint);
        ((TextView)view.findViewById(R.id.tv_dialog_title)).setText(title);
        Button bt_cancel = view.findViewById(R.id.bt_cancel);
        bt_cancel.setText(LeftButtonText);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commomDialog.dismiss();
            }
        });
        Button bt_ok = view.findViewById(R.id.bt_ok);
        bt_ok.setText(RightButtonText);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Input=edt_dialog.getText().toString();
                // The null branch maps a missing value to "". An empty field already reaches the
                // listener as "".
                input=(Input == null) ? "" :Input;
                inputCompleteListener.inputComplete(input);
                commomDialog.dismiss();
            }
        });
        commomDialog.show();
    }

    /**
     * Shows the caller's adapter in a RecyclerView under a title. The button uses ButtonText,
     * calls onClick and then dismisses, and it offers no per-item callback of its own.
     */
    public static void Dialog_List(Context context, String title, ListAdapter listAdapter, final ButtonClickListener buttonClickListener) {
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        View view = LayoutInflater.from(context).inflate(R.layout.view_list_dialog, null);
        commomDialog.setContentView(view);
        ((TextView)view.findViewById(R.id.list_dialog_title)).setText(title);
        RecyclerView rv_dialog=view.findViewById(R.id.rv_dialog);
        // A RecyclerView lays out no items without a layout manager. A LinearLayoutManager built
        // from a Context gives a vertical list.
        rv_dialog.setLayoutManager(new LinearLayoutManager(context));
        rv_dialog.setAdapter(listAdapter);
        Button bt_dialog=view.findViewById(R.id.bt_dialog);
        bt_dialog.setText(ButtonText);
        bt_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClickListener.onClick();
                commomDialog.dismiss();
            }
        });
        commomDialog.show();
    }

    /*
        上下两个不同类的列表显示
     */
    public static void Dialog_Two_List(Context context, String title, ListAdapter listAdapter,ListAdapter listAdapter2, final ButtonClickListener buttonClickListener) {
        // Two stacked RecyclerViews, each with its own vertical layout manager. Each list's
        // heading comes from its adapter's getmListTitle, so both adapters must be non-null.
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        View view = LayoutInflater.from(context).inflate(R.layout.view_two_list_dialog, null);
        commomDialog.setContentView(view);
        ((TextView)view.findViewById(R.id.list_dialog_title)).setText(title);
        RecyclerView rv_first_dialog=view.findViewById(R.id.rv_first_dialog);
        rv_first_dialog.setLayoutManager(new LinearLayoutManager(context));
        rv_first_dialog.setAdapter(listAdapter);
        RecyclerView rv_second_dialog=view.findViewById(R.id.rv_second_dialog);
        rv_second_dialog.setLayoutManager(new LinearLayoutManager(context));
        rv_second_dialog.setAdapter(listAdapter2);
        ((TextView)view.findViewById(R.id.tv_first_title)).setText(listAdapter.getmListTitle());
        ((TextView)view.findViewById(R.id.tv_second_title)).setText(listAdapter2.getmListTitle());

        Button bt_dialog=view.findViewById(R.id.bt_dialog);
        bt_dialog.setText(ButtonText);
        bt_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClickListener.onClick();
                commomDialog.dismiss();
            }
        });
        commomDialog.show();
    }

    // 编辑尾灯
    public static void Dialog_Edit_TailLight(Context context,  final EditButtonClickListener buttonClickListener, String deviceName, String serialNumber, String batteryNumber) {
        // Edit form prefilled with the given values. Only the device name stays editable. On OK
        // all three fields are read back and passed on, so the serial and battery values reach the
        // listener unchanged. These buttons keep the layout's own text rather than the static
        // captions.
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_tail_light, null);
        commomDialog.setContentView(view);
        final EditText et_device_name = view.findViewById(R.id.et_device_name);
        et_device_name.setText(deviceName);
        final EditText et_serialNumber = view.findViewById(R.id.et_serialNumber);
        et_serialNumber.setText(serialNumber);
        // Disabled, so the user cannot change the serial number while editing.
        et_serialNumber.setEnabled(false);
        final EditText et_batteryNumber = view.findViewById(R.id.et_batteryNumber);
        et_batteryNumber.setText(batteryNumber);
        et_batteryNumber.setEnabled(false);
        Button bt_ok = view.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These locals shadow the method parameters and hold what the fields contain at
                // click time.
                String deviceName = et_device_name.getText().toString();
                String serialNumber = et_serialNumber.getText().toString();
                String batteryNumber = et_batteryNumber.getText().toString();
                buttonClickListener.onClick(deviceName, serialNumber, batteryNumber);
                commomDialog.dismiss();
            }
        });
        Button bt_cancel = view.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes without calling the listener, so the caller sees no change.
                commomDialog.dismiss();
            }
        });
        commomDialog.show();
    }

    // 添加尾灯
    public static void Dialog_Edit_TailLight(Context context,  final EditButtonClickListener buttonClickListener) {
        // Add variant on the same layout. No field is prefilled or disabled here, so the user
        // types all three values, and OK hands them over as typed, empty strings included.
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_tail_light, null);
        commomDialog.setContentView(view);
        final EditText et_device_name = view.findViewById(R.id.et_device_name);
        final EditText et_serialNumber = view.findViewById(R.id.et_serialNumber);
        final EditText et_batteryNumber = view.findViewById(R.id.et_batteryNumber);
        Button bt_ok = view.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceName = et_device_name.getText().toString();
                String serialNumber = et_serialNumber.getText().toString();
                String batteryNumber = et_batteryNumber.getText().toString();
                buttonClickListener.onClick(deviceName, serialNumber, batteryNumber);
                commomDialog.dismiss();
            }
        });
        Button bt_cancel = view.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commomDialog.dismiss();
            }
        });
        commomDialog.show();
    }

    // 登录-忘记密码界面
    public static void Dialog_Help(Context context,final Eventlistener eventlistener) {
        // Help panel for forgotten passwords. Only the close icon dismisses. The mail and facebook
        // icons call the listener and leave the dialog open, so any closing after them is up to
        // the caller.
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        View view = LayoutInflater.from(context).inflate(R.layout.view_forgotpassword_dialog, null);
        commomDialog.setContentView(view);
        ImageView bt_facebook=view.findViewById(R.id.iv_facebook);
        ImageView bt_mail=view.findViewById(R.id.iv_mail);
        ImageView iv_close=view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commomDialog.dismiss();
            }
        });
        bt_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This class always passes true.
                eventlistener.success(true);
            }
        });
        bt_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventlistener.facebook_feedback();
            }
        });
        commomDialog.show();
    }

    /**
     * Callbacks for Dialog_Help: success fires from the mail icon and facebook_feedback from the
     * facebook icon.
     */
    public interface Eventlistener{
        void success(boolean isSuccess);
        void facebook_feedback();
    }

    //拍照与相册类
    public static void Dialog_Buttom(Context context, List<String> PictureType,final PhotoeventsListener photoeventsListener) {
        // Bottom sheet with three buttons labelled PictureType.get(0), get(1) and get(2). The list
        // needs at least three entries, or get throws IndexOutOfBoundsException before anything is
        // shown. The first button calls MakePhoto, the second SelectPhotos, and the third only
        // dismisses.
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        View view = LayoutInflater.from(context).inflate(R.layout.view_bottom_dialog, null);
        // Attaches the slide-up animation from Animation(), so the panel rises from below when it
        // is first drawn.
        view.setAnimation(Animation());
        commomDialog.setContentView(view);
        Button bt_One=view.findViewById(R.id.bt_One);
        Button bt_Two=view.findViewById(R.id.bt_Two);
        Button bt_Three=view.findViewById(R.id.bt_Three);
        bt_One.setText(PictureType.get(0));
        bt_Two.setText(PictureType.get(1));
        bt_Three.setText(PictureType.get(2));

        // The window is fetched before show(), but its attributes are changed only after show(),
        // and setAttributes below applies them to the visible window.
        Window window = commomDialog.getWindow();
        commomDialog.show();
        //设置弹出框的大小
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is 90% of the screen width, truncated to an int. For example, a width of 1080
        // gives 972. The height wraps the content.
        layoutParams.width = (int) (ScreenSizeUtils.getInstance(context).getScreenWidth() * (0.90f));
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置弹出框的位置
        layoutParams.gravity = Gravity.BOTTOM;
        // Applies the width, the height and the bottom gravity, so the panel sits at the bottom
        // edge instead of the center.
        window.setAttributes(layoutParams);//设置弹出框的大小和位置

        //拍照
        bt_One.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is always true here. The dialog closes right after the callback.
                photoeventsListener.MakePhoto(true);
                commomDialog.dismiss();
            }
        });
        //相册
        bt_Two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoeventsListener.SelectPhotos(true);
                commomDialog.dismiss();
            }
        });
        //取消
        bt_Three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commomDialog.dismiss();
            }
        });
    }

    /**
     * Picker callbacks. Each one fires from its own button, and this class always passes true.
     */
    public interface PhotoeventsListener{
        void MakePhoto(boolean IsSuccess);
        void SelectPhotos(boolean IsSuccess);
    }

    /*
        使用说明的Dialog
     */
    public static void Dialog_Instructions(Context context) {
        // Instructions panel with no callback, closed by the close icon. setContentView comes
        // after the wiring, which works because findViewById searches the inflated view directly
        // and does not need the dialog.
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        View view = LayoutInflater.from(context).inflate(R.layout.view_instructions_dialog, null);
        TextView tv_pure_elec_mode=view.findViewById(R.id.tv_pure_elec_mode);
        TextView tv_boost_mode=view.findViewById(R.id.tv_boost_mode);
        TextPaint tp_pure_elec_mode = tv_pure_elec_mode.getPaint();
        TextPaint tp_boost_mode = tv_boost_mode.getPaint();
        // Changes the paint these TextViews draw with, so their text renders bold without a bold
        // typeface.
        tp_pure_elec_mode.setFakeBoldText(true);
        tp_boost_mode.setFakeBoldText(true);
        ImageView iv_close=view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 commomDialog.dismiss();
             }
         });
        commomDialog.setContentView(view);
        commomDialog.show();
    }

    /**
     * Single-button notice. The button keeps the layout's own caption, calls onClick and then
     * dismisses.
     */
    public static void Dialog_Fault(Context context,final ButtonClickListener buttonClickListener){
        final CommomDialog commomDialog = new CommomDialog(context, R.style.dialog, null);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_fault, null);
        commomDialog.setContentView(view);
        Button bt_ok=view.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClickListener.onClick();
                commomDialog.dismiss();
            }
        });
        commomDialog.show();
    }

    /**
     * Slide-in from below. X stays at 0, and Y goes from 1.0 to 0 of the view's own height. For a
     * view 400 px tall it starts 400 px down and decelerates to its position over 350 ms, after a
     * 150 ms delay, so it settles 500 ms after it starts.
     */
    public static Animation Animation(){
        TranslateAnimation translateAnimation=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF,0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(350);
        translateAnimation.setStartOffset(150);
        return translateAnimation;
    }

///////////////////////////
// 此处开始接口，回调函数  //
//////////////////////////

    public interface InputCompleteListener {
        /**
         * Receives the prompt's text, which is never null and is "" when the field is empty.
         */
        public void inputComplete(String input);
    }

    public interface ButtonClickListener{
        /**
         * Shared by the single-button message dialogs, both list dialogs and the fault dialog. It
         * runs before the dialog dismisses.
         */
        public void onClick();
    }

    public interface TwoButtonClickListener{
        /**
         * Left is the bt_cancel button and right is bt_ok.
         */
        public void onLeftClick();
        public void onRightClick();
    }

    public interface EditButtonClickListener{
        /**
         * Used by both tail light dialogs. It gets the three field values as they read when OK is
         * clicked.
         */
        public void onClick(String deviceName, String serialNumber, String batteryNumber);
    }
}
