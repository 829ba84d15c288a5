/*
 * Runs the sign-up screen: it reads the phone number, password, verification code, region and
 * optional invite code, checks them locally and posts them to the backend. onCreate looks up the
 * views and then wires all listeners through bindListeners. Tapping the get-code button stores the
 * phone number, posts it to the auth-code endpoint and starts a 60-second countdown that blocks
 * repeat taps. The region picker writes province, city and district ids into shared fields, which
 * the register button reads along with the stored phone, so a code must be requested before
 * registering. OkHttp replies arrive off the main thread and reach the user as toasts through
 * runOnUiThread.
 */
package com.selbetix.charger;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lljjcoder.style.citypickerview.CityPickerView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its widgets and form values in package-private fields so the anonymous listeners and
 * OkHttp callbacks below can read and write them.
 */
public class RegisterActivity extends Activity {

    /**
     * View references stay null until onCreate fills them, so no listener may be bound before that
     * lookup.
     */
    EditText phoneEdit = null;
    EditText passwordEdit = null;
    EditText confirmPasswordEdit = null;
    EditText authCodeEdit = null;
    EditText inviteCodeEdit = null;
    Button cityButton = null;
    Button getCodeButton = null;
    CheckBox agreementCheckBox = null;
    TextView agreementText = null;
    TextView promptText = null;
    Button registerButton = null;

    /**
     * Set only by the get-code click handler and read by the register handler; starting at ""
     * means a register tap with no code request fails the 11-digit check instead of throwing.
     */
    String phone = "";
    String password = null;
    String confirmPassword = null;
    String authCode = null;
    /**
     * cityName holds the picker button's label, used only to test that a region was chosen; the
     * three codes come from the picker's selection callback and are what the server receives.
     */
    String cityName = null;
    String provinceCode = null;
    String cityCode = null;
    String districtCode = null;
    String inviteCode = ""; //邀请码可以为空
    /**
     * Holds the most recently started countdown so onDestroy can cancel it; stays null if no code
     * was requested.
     */
    CountDownTimer countDownTimer = null;

    /**
     * 获取验证码的后端请求
     * @param phone
     */
    private void requestAuthCode(String phone) {
        // A new client is built per request and the call is enqueued, so this method returns at
        // once and the outcome only shows up in the callbacks.
        OkHttpClient client = new OkHttpClient();

        FormBody formBody = new FormBody.Builder()
                .add("mobile",phone)
                .build();

        // Only the phone number is sent; the server is expected to deliver the code to that number
        // by its own means.
        Request request = new Request.Builder().url(AppConfig.baseUrl+"/api/user/register/authcode").
                post(formBody).build();

        Call call = client.newCall(request);

        // OkHttp runs these callbacks on a background thread, which is why the failure toast is
        // posted back through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(myApplication.getAppContext(), "获取验证码失败！", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply body is only logged; a server-side rejection is not shown to the user,
                // and the countdown runs either way because it is started right after the request
                // is enqueued.
                Log.d("yzm", "onResponse: "+response.body().string());
            }
        });
    }

    private void register(String phone, String password, String authCode, String province_code, String city_code, String
                          district_code, String inviteCode){
        // Like requestAuthCode, this builds a fresh client and returns immediately; success or
        // failure is handled in the callback.
        OkHttpClient client = new OkHttpClient();

        // The form carries the push channel id read from MyPushMessageReceiver and a fixed source
        // of "android"; an empty invite code is still sent as a field.
        FormBody formBody = new FormBody.Builder()
                .add("mobile",phone)
                .add("auth_code",authCode)
                .add("baidu_push_channel_id", MyPushMessageReceiver.channelId)
                .add("password",password)
                .add("re_password",password)
                .add("province_code", province_code)
                .add("city_code", city_code)
                .add("district_code", district_code)
                .add("source", "android")
                .add("invite_code", inviteCode)
                .build();

        Request request = new Request.Builder().url(AppConfig.baseUrl+"/api/user/register").
                post(formBody).build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(myApplication.getAppContext(), "手机号已注册或者验证码错误，请重新输入！", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body can be read only once, so it is parsed straight into JSON; a body
                    // that is not JSON, or one missing "status", drops to the catch block.
                    JSONObject jsonObject =new JSONObject(response.body().string());
                    // A true status means the account was created; a false status, a transport
                    // failure and a JSON error all produce the same "already registered or wrong
                    // code" toast.
                    if (jsonObject.getBoolean("status")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myApplication.getAppContext(), "注册成功！请登录！", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Closing the screen returns the user to the previous one to log in; this
                        // runs right away on the callback thread while the success toast waits for
                        // the UI thread.
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(myApplication.getAppContext(), "手机号已注册或者验证码错误，请重新输入！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    // Parse errors are reported to the user like a server rejection, and the stack
                    // trace is printed for debugging.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(myApplication.getAppContext(), "手机号已注册或者验证码错误，请重新输入！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        });

    }

    private void bindListeners() {

        // Tapping the agreement text only opens the read-only agreement dialog; whether the box is
        // ticked is controlled by the checkbox listener below.
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserAgreement();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is saved in the shared field here, and the register handler uses this
                // saved copy, so edits made to the phone box after requesting a code are not sent.
                phone = phoneEdit.getText().toString();
                // Only the length is checked: "13800000000" passes, while "1380000000" (10 digits)
                // shows the error and sends nothing.
                if (phone.length() != 11) {
                    Log.d("aa", "onClick: " + phone);
                    promptText.setText("手机号码错误，请输入11位手机号");
                } else {
                    requestAuthCode(phoneEdit.getText().toString());
                    promptText.setText("");
                    // The countdown disables the button on each tick, which keeps it from
                    // re-sending codes during the 60 seconds.
                    startCountdown();
                }
            }
        });


        // Ticking the agreement box is the only thing in this code that enables the register
        // button and gives it the primary colour; unticking disables it again and turns it gray.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == true) {
                    registerButton.setEnabled(true);
                    registerButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    registerButton.setEnabled(false);
                    registerButton.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }
        });

        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is a shared singleton, so the config and listener set further down
                // must be in place before the first tap; bindListeners does both during onCreate.
                CityPickerView.getInstance().showCityPicker(RegisterActivity.this);
            }
        });


        CityPickerView.getInstance().setConfig(new CityConfig.Builder(this).build());
        // The listener is registered once per activity creation and writes straight into this
        // activity's fields.
        CityPickerView.getInstance().setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                //返回结果回调
                if (null != province && null != city && null != district) {
                    // Ids are stored only when province, city and district are all present; a
                    // partial selection leaves the earlier codes and label unchanged.
                    provinceCode = province.getId();
                    cityCode = city.getId();
                    districtCode = district.getId();
                    cityButton.setText(province.getName() + " " + city.getName() + " " + district.getName());
                }
            }

            @Override
            public void onCancel() {
                // Cancelling keeps any earlier selection and only shows a toast.
                ToastUtils.showLongToast(RegisterActivity.this, "已取消");
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Everything except the phone is read fresh from the views at tap time.
                password = passwordEdit.getText().toString();
                confirmPassword = confirmPasswordEdit.getText().toString();
                authCode = authCodeEdit.getText().toString();
                cityName = cityButton.getText().toString();
                inviteCode = inviteCodeEdit.getText().toString();

                // Checks run in order and the first failure wins. The empty check fires only when
                // both password boxes are empty; if just one is empty, the mismatch check catches
                // it. For example, "abc12" typed twice with a code and a city passes the match
                // check and is then rejected by the length rule, since 5 < 6.
                if (phone.length() != 11) {
                    promptText.setText("手机号码错误，请输入11位手机号");
                } else if (password.isEmpty() && confirmPassword.isEmpty()) {
                    promptText.setText("密码不能为空！");
                } else if (!password.equals(confirmPassword)) {
                    promptText.setText("两次输入密码不一致，请重新输入！");
                } else if (authCode.isEmpty()) {
                    promptText.setText("请填写验证码！");
                } else if (cityName.isEmpty()) {
                    promptText.setText("请选择所在城市！");
                } else if (password.length() < 6) {
                    promptText.setText("密码太短，至少6个字符！");
                } else {
                    // provinceCode, cityCode and districtCode are passed as stored; they are only
                    // set once a full picker selection has been made.
                    register(phone, password, authCode, provinceCode, cityCode, districtCode, inviteCode);
                    promptText.setText("");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, and every view must be found before
        // bindListeners dereferences them.
        setContentView(R.layout.activity_register);

        phoneEdit = findViewById(R.id.setphone);
        passwordEdit = findViewById(R.id.setpass);
        confirmPasswordEdit = findViewById(R.id.resetpass);
        authCodeEdit = findViewById(R.id.yzm);
        inviteCodeEdit = findViewById(R.id.yaoq);
        cityButton = findViewById(R.id.city);
        agreementCheckBox = findViewById(R.id.xieyi);
        agreementText = findViewById(R.id.userxieyi);
        getCodeButton = findViewById(R.id.getyzm);
        registerButton = findViewById(R.id.registerBtn);
        promptText = findViewById(R.id.promptText);

        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running get-code countdown stops with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void showUserAgreement() {
        // The dialog has a title and fixed body text but no buttons, so it is closed by the usual
        // back or outside-tap handling.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("用户注册协议");
        builder.setMessage("本《用户注册协议》（以下简称《协议》）是用户与青松示范企业（以下简称“本公司”）之间关于用户下载、安装、使用“快充站”软件，注册、使用、管理“快充站”软件账号，以及管理和使用“快充站”充电设备提供的相关服务所订立的协议。本协议由用户与有限公司共同缔结，本协议具有合同效力。本协议中，青松示范企业在协议中亦称为“青松示范”。\n" +
                "一、总则\n" +
                "1.1 用户在注册之前，应当仔细阅读本协议，并同意遵守本协议后方可成为注册用户。一旦注册成功，则用户与青松示范之间自动形成协议关系，用户应当受本协议的约束。用户在使用青松示范的服务或产品时，应当同意接受相关协议后方能使用。 \n" +
                "1.2本协议则可由青松示范随时更新，用户应当及时关注并同意，青松示范不承担通知义务。本站的通知、公告、声明或其它类似内容是本协议的一部分。如果不同意本公司对协议相关条款所做的修改，用户应当停止使用本服务。如果用户继续使用本服务，则视为用户同意并接受本公司对本协议相关条款所做的修改。\n" +
                "二、知识产权\n" +
                "2.1“快充站”软件和设备由青松示范研发。禁止反编译软件，禁止拆开设备或嗅探设备或破解设备，本公司依法追究上述行为。\n" +
                "2.2“快充站”软件和设备的一切著作权、商标权、专利权、商业秘密等知识产权，以及相关的所有信息内容，包括但不限于：文字表达及其组合、图标、图饰、图表、色彩、界面设计、版面框架、有关数据、印刷材料、或电子文档等均受中华人民共和国著作法、商标法、专利法、反不正当竞争法以及其他知识产权法律法规的保护，除涉及第三方授权的软件或技术外，本公司享有上述知识产权的全部权利。\n" +
                "2.3未经本公司书面同意，不得为任何营利性或非营利性的目的自行实施、利用、转让或许可任何第三方实施、利用、转让上述知识产权，本公司保留追究上述未经许可使用责任的权利。\n" +
                "三、注册信息和保护隐私\n" +
                "3.1用户账号（即快充站用户ID）的所有权归属于青松示范，用户完成注册申请手续后，可获得快充站账号的使用权。注册时，用户名是用户身份的唯一标志，建议使用手机号，邮箱是找回用户密码的唯一依据，请务必填写真实有效邮箱，因此您有义务牢记您的账号名并提供准确的邮箱，强烈建议您用户名使用本人的手机号码或姓名，因本人遗忘账号名或者注册邮箱不正确而引起的问题，及该问题引发的后果，青松示范不承担任何责任。\n" +
                "3.2快充站的在线支付适用于您与商户间发生的包括但不限于服务纠纷、付款错误、退款等情况，为方便及时联系与您确认，青松强烈要求您使用常用的邮箱的进行账号注册。\n" +
                "3.3青松示范提示您请勿将账号、密码转让、出售或借予他人使用，若您授权他人使用账号，对被授权人在该账户下实施的所有行为视同为您的行为且您须为此承担全部责任。\n" +
                "3.4青松示范保证不对外公开或向第三方提供单个用户的注册资料及用户在使用本服务时储存在本公司软件中的非公开内容，但下列情况除外：\n" +
                "（1）事先获得用户的明确同意；\n" +
                "（2）根据有关的法律法规要求；\n" +
                "（3）按照相关政府主管部门的要求；\n" +
                "（4）为维护社会公众的利益；\n" +
                "（5）为维护本公司的合法权益。\n" +
                "3.5青松示范可能会与第三方合作向用户提供相关的服务，在此情况下，如该第三方同意承担与本公司同等的保护用户隐私的责任，则本公司有权将用户的注册资料等提供给该第三方。\n" +
                "四、收费服务\n" +
                "4.1青松示范的收费服务采用购买充电券的方式，1充电券和1元人民币等额。购买充电券可根据软件上步骤指示完成。青松示范有权不时根据经营需要对用户进行充电券赠送或者充值满额赠送之促销活动，无论是账户余额或青松示范的赠送都只能用于支付“快充站”软件内涉及的所有预付费、电费、服务费，但不支持提现、转移、转赠。\n" +
                "4.2“快充站”充电的收费标准由具体区域定价，不做统一定价，收费标准一般会贴在设备上。但一般都会按照如下标准：\n" +
                "（1）3.5小时内充满电，收取一定金额；\n" +
                "（2）3.5小时后到充满电，增收一定金额；\n" +
                "（3）对于耗电较大350w以上1kw以下的电动车充电收取2倍金额。\n" +
                "4.2购买后的充电券或青松示范赠送的充电券都不能退款。请您根据自己的消费情况进行充值，快充站购买充电券的次数和数量均不设限制。\n" +
                "4.3由于您的欠费，可能导致部分服务受到影响或导致服务终止，由您自行承担责任，青松示范对此不承担责任。\n" +
                "五、使用规则\n" +
                "5.1 您在使用“快充站”服务时，必须遵守中华人民共和国相关法律法规的规定，不得利用本服务进行任何违法或不正当的活动，包括但不限于下列行为：\n" +
                "（1）上载、展示、张贴、传播或以其他方式传达含有下列内容之一的信息：\n" +
                "（2）反对宪法所确定的基本原则的；\n" +
                "（3）危害国家安全，泄露国家秘密，颠覆国家政权，破坏国家统一的；\n" +
                "（4）损害国家荣誉和利益的；\n" +
                "（5）煽动民族仇恨、民族歧视、破坏民族团结的；\n" +
                "（6）破坏国家宗教政策，宣扬邪教和封建迷信的；\n" +
                "（7）散布谣言，扰乱社会秩序，破坏社会稳定的；\n" +
                "（8）散步淫秽、色情、赌博、暴力、凶杀、恐怖或者教唆犯罪的；\n" +
                "（9）侮辱或者诽谤他人，侵害他人合法权利的；\n" +
                "（10）含有虚假、有害、胁迫、侵害他人隐私、骚扰、侵害、中伤、粗俗、猥亵或其它道德上令人反感的内容；\n" +
                "（11）含有中国法律、法规、规章、条例以及任何具有法律效力之规范所限制或禁止的其他内容的；\n" +
                "（12）不得为任何非法目的而使用网络服务系统；\n" +
                "（13）不得利用快充站服务从事以下活动：\n" +
                "（14）未经允许，进入计算机信息网络或者使用计算机信息网络资源的；\n" +
                "（15）未经允许，对计算机信息网络功能进行删除、修改或者增加的；\n" +
                "（16）未经允许，对进入计算机信息网络中存储、处理或者传输的数据和应用程序进行删除、修改或增加的；\n" +
                "（17）故意制作、传播计算机病毒等破坏性程序的；\n" +
                "（18）其他危害计算机信息网络安全的行为。\n" +
                "5.2 因您违反本协议或相关服务条款的规定，导致或产生的任何第三方主张的索赔、要求或损失，包括合理的律师费在内，您同意对青松示范及其合作公司、关联公司做出赔偿，并使之免受损害。对此，青松示范有权根据您的行为性质，采取包括但不限于删除发布的信息内容、限制使用、暂停使用许可、终止服务、注销快充站账号、追究法律责任等措施。对恶意注册快充站账号或利用快充站账号进行违法活动，扰乱、骚扰、欺骗其他用户以及其他违反本协议的行为，青松示范有权注销其账号。同时，快充站将会协助相关部门展开调查活动。\n" +
                "六、服务内容\n" +
                "6.1鉴于网络服务的特殊性，您知悉且同意青松示范无需事先通知，有权随时变更、中断或终止部分或全部网络服务（包括收费网络服务）。青松示范对网络服务是否存在中断可能性，以及网络服务的及时性、安全性、准确性均不作保证。\n" +
                "6.2青松示范将定期或不定期地对提供网络服务的平台或相关的设备进行检修或者维护，您知悉并同意因此类情况而造成的网络服务（包括收费网络服务）在合理时间内的中断，青松示范无需为此承担任何责任，且青松示范无需事先通知用户，有权为维修、保养、升级或其它目的而暂停任何服务。\n" +
                "七、责任声明\n" +
                "7.1用户已明确知晓本协议的内容，用户不按本协议约定同意其使用本服务所存在的风险，风险将完全由其自己承担；及因不按本协议及快充站用户软件上相关说明及提示，使用因其使用本服务所产生的不利一切后果均也由其本人自承担，除本协议另有约定外，本公司对用户上述行为不承担法律相关任何责任。\n" +
                "7.2本公司对本服务不作任何类型的担保，包括但不限于本服务的及时性、安全性、准确性、以及用户骑车过程中非本产品质量问题的安全性。\n" +
                "7.3对于不可抗力，计算机病毒、黑客攻击、系统不稳定、用户所在位置、用户关机以及其他任何网络、技术、通信线路等原因造成的服务中断或不能满足用户要求的风险，均由用户自行承担，本公司不承担相应法律任何相关责任。\n" +
                "7.4对于快充站设备拥有商未按照安装协议安装充电设备（包括但不限于未安装带漏电保护的空气开关），所造成的意外，责任由设备拥有商全权承担，本公司不承担相应法律任何相关责任。\n" +
                "八、附则\n" +
                "8.1本协议的订立、执行和解释及争议的解决均应适用中华人民共和国法律并受中华人民共和国法院管辖。\n" +
                "8.2如双方就本协议内容或其执行发生任何争议，双方应尽量友好协商解决；协商不成时，任何一方均可向本公司所在地的人民法院提起诉讼。\n" +
                "8.3如本协议中的任何条款无论因何种原因完全或全部无效或不具有执行力，本协议的其余条款仍应有效并且有约束力。\n" +
                "8.4以上条款的解释权归本公司所有。\n" +
                "");
        // show() creates and displays the dialog in one step; nothing records that the user read
        // it.
        builder.show();
    }

    protected void startCountdown() //新建倒计时类
    {
        // Each call builds a new timer and overwrites the field, so onDestroy can cancel only the
        // one started last.
        countDownTimer = new CountDownTimer(60000, 1000) {
            //第一个参数表示总时间 第二个参数表示间隔时间 意思就是 每隔一个一秒 会 回调一次方法 onTick
            @Override
            public void onFinish() {
                //计时完毕时触发
                getCodeButton.setClickable(true);
                // After 60 seconds the original label is restored and the button can be tapped
                // again.
                getCodeButton.setText("获取验证码");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                //计时过程显示
                getCodeButton.setText(millisUntilFinished / 1000 + "s后重新获取");
                // Clickability is turned off on every tick, so the button stays blocked for the
                // whole countdown.
                getCodeButton.setClickable(false);
                // Integer division gives whole seconds, so 59999 ms remaining is shown as 59.
                Log.e("CountDownTimer", "millisUntilFinished=" + millisUntilFinished / 1000);
            }
        }.start();
    }
}
