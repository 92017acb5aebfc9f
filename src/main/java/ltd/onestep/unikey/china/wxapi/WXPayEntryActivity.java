/*
 * Receives WeChat SDK callbacks in an activity. onCreate and onNewIntent hand each incoming intent
 * to the API handle, which calls back onResp. For a pay response, a zero error code marks the
 * shared DataHelper state as succeeded, clears the renew flag, stores an expiry one hour ahead and
 * notifies the application. Any other code marks failure and sends the failure notice. In both
 * cases the activity then finishes itself.
 */
package ltd.onestep.unikey.china.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Calendar;

import ltd.onestep.unikey.R;
import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.QDApplication;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent for any later reads.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX){
			QDApplication app = QDApplication.getInstance();
			Log.d("WXPay", "error code:"+resp.errCode+", msg:"+resp.errStr);
			if(resp.errCode == 0){
				Calendar calendar = Calendar.getInstance();
				// Example: a payment confirmed at 14:20 stores an expiration string for 15:20 the
				// same day, as formatted by getDateString.
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				DataHelper.getInstance().payState = DataHelper.PayState.Success;
				DataHelper.getInstance().isRenew = false;
				DataHelper.getInstance().strExpiration = DataHelper.getInstance().getDateString(calendar.getTime());
				app.noticeWXPayDone();
			}
			else{
				DataHelper.getInstance().payState = DataHelper.PayState.Fail;
				app.noticePayFaild();
			}
			finish();
		}
	}
}
