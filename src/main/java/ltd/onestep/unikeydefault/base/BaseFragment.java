/*
 * Shared base for the app's QMUI fragments, offering keyboard handling, SVG or drawable image
 * binding, main-thread navigation, message dialogs and progress HUD calls. showMessage, popInMain
 * and pushInMainAndDestroy run their UI work through the main looper, so callers on background
 * threads can use them. showHUD and hiddenHUD cast the host to QDMainActivity, so fragments using
 * them must be hosted there. Each resume asks QDUpgradeManager to run any pending upgrade tip.
 */
package ltd.onestep.unikeydefault.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pixplicity.sharp.Sharp;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import ltd.onestep.unikeydefault.QDMainActivity;
import ltd.onestep.unikeydefault.R;
import ltd.onestep.unikeydefault.manager.QDUpgradeManager;

public abstract class BaseFragment extends QMUIFragment {

    public BaseFragment() {
        // Enables loading vector drawables from resources into image views; set again on every
        // construction.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected int backViewInitOffset() {
        // Returns 100 dp in pixels as QMUI's initial back-view offset.
        return QMUIDisplayHelper.dp2px(getContext(), 100);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The cast requires the host activity to be an AppCompatActivity.
        QDUpgradeManager.getInstance(getContext()).runUpgradeTipTaskIfExist((AppCompatActivity)getActivity());
    }

    protected String getTextString(EditText edit){
        // Leading and trailing whitespace is dropped, so a field holding only spaces yields an
        // empty string.
        return edit.getText().toString().trim();
    }

    public void hideKeyBoard(){
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null)
                im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showKeyBoard(EditText edit){
        InputMethodManager im = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(im != null){
            // The field is made focusable and focused first, since showSoftInput acts on the
            // focused view.
            edit.setFocusableInTouchMode(true);
            edit.requestFocus();
            im.showSoftInput(edit, 0);
        }
    }

    protected static void bindSVGImage(String _Image, AppCompatImageView image, Context context,int backCode){
        // Names containing .svg after the first character load from assets through Sharp; a name
        // starting with .svg fails the > 0 test and goes to drawable lookup.
        if(_Image.indexOf(".svg") > 0)
            Sharp.loadAsset(context.getAssets(),_Image).into(image);
        else{
            image.setLayerType(View.LAYER_TYPE_HARDWARE,null);
            // A nonzero backCode swaps the generic name for a numbered one, e.g. backCode 5 gives
            // vector_password_5.
            if(_Image.equals("vector_password_new") && backCode!= 0)
                _Image = "vector_password_" + backCode;

            int drawableId = 0;
            // These four names are looked up without the vector_ prefix, e.g. vector_bank_95
            // resolves drawable bank_95; all others use the name unchanged.
            if(_Image.equals("vector_bank_95")
                    || _Image.equals("vector_login_138")
                    || _Image.equals("vector_password_0")
                    ||_Image.equals("vector_password_new"))
                drawableId = context.getResources().getIdentifier(_Image.replace("vector_",""), "drawable",
                        context.getPackageName());
            else
                drawableId = context.getResources().getIdentifier(_Image, "drawable",
                    context.getPackageName());

            // getIdentifier returns 0 when no drawable matches, so the password_new image is shown
            // instead.
            if(drawableId > 0)
                image.setImageResource(drawableId);
            else
                image.setImageResource(R.drawable.password_new);
        }
    }

    public void popInMain(){
        // Always posts, even on the main thread, so the pop runs after the current message
        // finishes.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                popBackStack();
            }
        });
    }

    public void pushInMainAndDestroy(final BaseFragment fragment){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startFragmentAndDestroyCurrent(fragment);
            }
        });
    }

    protected void bindEditTextAndButtonEvent(EditText _edittext, View _button, View.OnClickListener listener){
        _button.setOnClickListener(listener);
        //响应键盘
        _edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Any of these IME actions, or an Enter key-down from a hardware key, triggers the
                // same click as the button.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    textView.requestFocus();
                    listener.onClick(_button);
                }
                // Returning false leaves the event unconsumed, so the editor's default action
                // still runs.
                return false;
            }
        });
    }

    public void showMessage(String strMessage){
        showMessage(strMessage, new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
            }
        });
    }

    public void showMessage(String strMessage, QMUIDialogAction.ActionListener listener){
        // Dialogs must be built on the main thread; from any other thread the call is posted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper())
            showDialog(strMessage,listener);
        else {
            new Handler(Looper.getMainLooper()).post(() -> showDialog(strMessage,listener));
        }
    }

    private void showDialog(String strMessage, QMUIDialogAction.ActionListener listener){
        showDialog(strMessage,listener,null,null);
    }

    private void showDialog(String strMessage, QMUIDialogAction.ActionListener listenerOne,
                            String strTwo, QMUIDialogAction.ActionListener listenerTwo){
        // A fragment without a context cannot build a dialog, so the message is dropped silently.
        if(getContext() == null) return;
        QMUIDialog dialog = new QMUIDialog.MessageDialogBuilder(getContext())
                .setMessage(strMessage)
                .setCancelable(true)
                .addAction(R.string.OK,listenerOne)
                .create();
        dialog.show();
    }


    protected void showHUD() {
        ((QDMainActivity)getActivity()).showHUD();
    }

    protected  void hiddenHUD(){
        ((QDMainActivity)getActivity()).hiddenHUD();
    }

    protected String getFormat(int resId)
    {
        // Needs the fragment to be attached, since getResources reads from its context.
        return getResources().getString(resId);
    }
}
