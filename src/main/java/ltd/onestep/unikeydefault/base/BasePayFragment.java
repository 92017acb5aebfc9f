/*
 * Acts as a headless, retained base fragment for payment flows. Its lifecycle and payment hooks
 * (whenActivityResume, payBegin, payDone, payCancle, checkPay and others) do nothing here beyond
 * logging. It gives subclasses helpers to toggle the host activity's progress HUD and to show a
 * one-button message dialog. checkPayResult copies subscription fields from a server JSON reply
 * into the shared DataHelper instance, then tells QDApplication whether the payment succeeded.
 */
package ltd.onestep.unikeydefault.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import ltd.onestep.unikeydefault.QDMainActivity;
import ltd.onestep.unikeydefault.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePayFragment extends Fragment {
    private String Tag = "BasePayFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object, and any subclass fields, alive when
        // the activity is recreated, for example on rotation.
        this.setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null gives the fragment no UI, so it works only as a logic holder attached to
        // the activity.
        return null;
    }

    public void whenActivityResume(){
    }

    public void whenActivityDestory(){

    }

    public void reloadState(){

    }

    /**
     * The cast needs the fragment to be attached to a QDMainActivity; while detached,
     * getActivity() returns null and this call throws.
     */
    protected void hiddenHUD(){
        ((QDMainActivity)getActivity()).hiddenHUD();
    }

    protected void showHUD(){
        ((QDMainActivity)getActivity()).showHUD();
    }


    public void payBegin(){

    }


    protected  void showMessage(String msg){
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setMessage(msg)
                .setCancelable(true)
                .addAction(R.string.OK, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public void payDone(){

    }

    public void payCancle(){

    }

    /**
     * Each key under "data" is applied only when present, so a partial reply leaves the other
     * DataHelper fields as they were. A JSONException, such as a missing "data" object, stops
     * parsing at that point but keeps whatever was already written. Example: State equal to
     * PayState.Success with AutoRenewingState 0 sets isRenew to true and payState to Success,
     * starts the background password sync, then sends the payDone and warn notices.
     */
    public void checkPayResult(JSONObject json) {
        try {
            JSONObject obj = json.getJSONObject("data");
            if (obj.has("ExpirationDate")) {
                String strDate = obj.getString("ExpirationDate");
                // An empty ExpirationDate is skipped so that a stored expiration is not blanked.
                if (strDate != null && !strDate.isEmpty()) {
                    DataHelper.getInstance().strExpiration = obj.getString("ExpirationDate");
                }
            }
            if (obj.has("AutoRenewingState")) {
                DataHelper.getInstance().isRenew = (obj.getInt("AutoRenewingState") == 0);
            }
            if (obj.has("OS")) {
                DataHelper.getInstance().strPayPlatform = obj.getString("OS");
            }
            if (obj.has("State")) {
                QDApplication application = QDApplication.getInstance();
                if (obj.getInt("State") == DataHelper.PayState.Success) {
                    DataHelper.getInstance().payState = DataHelper.PayState.Success;
                    application.syncPasswordInBackgound();
                    application.noticePayDone();
                } else {
                    DataHelper.getInstance().payState = DataHelper.PayState.Fail;
                }
                // noticeWarn runs on both the success and failure branches, after payState has
                // been set.
                application.noticeWarn();
            }
        } catch (JSONException e) {
            Log.i("checkPayResult","JSONException");
            e.printStackTrace();
        }

        // Placed after the try/catch so the HUD is hidden whether parsing succeeds or fails.
        hiddenHUD();
    }


    public void checkWeixinPay(){

    }
    public void checkPay(){
        Log.i(Tag,"这是BasePayFragment的checkPay");
    }

}
