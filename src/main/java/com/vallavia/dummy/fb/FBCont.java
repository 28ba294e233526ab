/*
 * Connects a host game's Lua side to the Facebook Android SDK for login, token lookup, link and
 * message sharing, game invites, friend lists and purchase logging. executeInit runs from onCreate
 * or toReInitFB. It builds one CallbackManager and registers the share-dialog, LoginManager and
 * game-request callbacks on it, and onActivityResult then feeds activity results back through that
 * manager. Entry points that need a login first set a one-shot flag (isInGameRequest, isNeedShare
 * with a pending share content, or isGameAuthen), and the single login callback uses those flags
 * to pick which NatiFB or NatiShare method gets the result. Results go back as JSON strings or as
 * fixed words such as "failed" or "cancel", together with a boolean.
 */
package com.vallavia.dummy.fb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vallavia.dummy.base.ElementInter;
import com.vallavia.dummy.base.ElementObserverImpl;
import com.vallavia.dummy.nati.NatiFB;
import com.vallavia.dummy.nati.NatiShare;
import com.vallavia.dummy.utils.ActivityWrapper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Utility;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fb
 */
public class FBCont extends ElementObserverImpl implements ElementInter {

    /**
     * Replaced on every executeInit call, and every dialog and login callback is registered on it;
     * it stays null until executeInit has run, so onActivityResult needs initialization first.
     */
    private CallbackManager callbackManager;//定义成员
    /**
     * Set in executeInit; toPurcLog logs purchases through it.
     */
    private AppEventsLogger logger;
    /**
     * Built in executeInit from the wrapped activity; toShowShareDialog skips showing while it is
     * still null.
     */
    private ShareDialog sharedDialog;
    private GameRequestDialog gameRequestDialog;

    private String pluginId;//id
    /**
     * These three flags record why the next login was started; the login callback tests
     * isInGameRequest first, then isNeedShare, then isGameAuthen, and clears only the one it acts
     * on.
     */
    private boolean isInGameRequest = false;//是否游戏内请求
    private boolean isGameAuthen = false;//是否是授权游戏
    private boolean isNeedShare = false;//检测是否需要分享
    /**
     * After a login, tempLinkContent is shown first if both pending contents are set; every share
     * outcome resets both to null.
     */
    private ShareLinkContent tempLinkContent;//临时的分享链接
    private ShareContent tempContent;//临时用的分享链接
    private boolean isMessageShare = false;

    /**
     * No setter of this instance is called in this class, so logins use its defaults: FRIENDS
     * audience, NATIVE_WITH_FALLBACK behavior and a null authorizationType.
     */
    private LoginButtonProperties properties =new LoginButtonProperties();
    private DefaultAudience getDefaultAudience() {
        return properties.getDefaultAudience();
    }

    private LoginBehavior getLoginBehavior() {
        return properties.getLoginBehavior();
    }
    /**
     * Returns the SDK's shared LoginManager after pushing the audience and behavior onto it, so
     * every login and logout here runs with the current properties.
     */
    private LoginManager getLoginManager() {
        LoginManager loginManager = LoginManager.getInstance();

        loginManager.setDefaultAudience(getDefaultAudience());
        loginManager.setLoginBehavior(getLoginBehavior());

        return loginManager;
    }

    public void init(){
        // Adds this object as an observer of the wrapped activity; executeInit still has to run,
        // through onCreate or toReInitFB, before any login, share or invite call.
        ActivityWrapper.getContext().addObserver(this);
    }
    @Override
    public void setId(String id) {
        pluginId = id;
    }

    public String getId() {
        return pluginId;
    }
    @Override
    public void permissionResult(int requestCode, String[] permissions,int[] grantResults){

    }
    /**
     * 执行登录行为
     * */
    public void toLogin() {
        // An existing session is logged out first, so the new login starts with no current token;
        // both branches end in executeLogin.
        if (AccessToken.getCurrentAccessToken()!=null){
            toLogout();
            executeLogin();
        }else{
            executeLogin();
        }
    }

    private void executeLogin(){
        LoginManager loginManager = getLoginManager();
        // "1" selects publish permissions; any other value, including the default null, asks for
        // read permissions, and the permission list is the same in both cases.
        if("1".equals(properties.authorizationType)) {
            loginManager.logInWithPublishPermissions(
                    ActivityWrapper.getContext(),
                    Arrays.asList("public_profile","email"));
        } else {
            loginManager.logInWithReadPermissions(
                    ActivityWrapper.getContext(),
                    Arrays.asList("public_profile","email"));
        }
    }
    /**
     * 执行登出行为
     * */
    public void toLogout() {
        LoginManager loginManager = getLoginManager();
        // Clears the current token, so later AccessToken checks in this class see null.
        loginManager.logOut();
    }
    @Override
    public void onResume() {
    }
    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause() {
    }
    @Override
    public void onPause(Activity activity) {

    }

    /**
     * 执行销毁操作
     * */
    @Override
    public void onDestroy(Activity activity) {

    }
    /**
     * 执行保存操作
     * */
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }
    /**
     * 执行初始化
     * */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        executeInit(activity);
    }

    /**
     * 执行状态改变操作
     * */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Without this relay none of the login, share or invite callbacks registered in
        // executeInit would fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 执行朋友之间邀请
     * */
    public void toSendInvite(String title,String message) {
        // The filter limits the picker to friends who do not use the app; the outcome arrives
        // through the game-request callback registered in executeInit.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setTitle(title)
                .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                .build();

        gameRequestDialog.show(content);
    }
    /**
     * 执行邀请
     * */
    public void toSendInvite(String json_data,String title,String message) {
        //process the data here
        try{
            // json_data must be a JSON array of recipient ID strings, for example ["111","222"],
            // which gives two recipients; malformed JSON only prints a stack trace, and no dialog
            // or Lua callback follows.
            JSONArray rows = new JSONArray(json_data);
            List<String> tempData =  new ArrayList<String>();
            for (int i = 0; i < rows.length(); i++) {
                tempData.add((String) rows.get(i));
            }
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .setTitle(title)
                    .setRecipients(tempData)
                    .build();
            gameRequestDialog.show(content);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * 执行获取当前token
     * */
    public void toGetCurToken() {
        //检测是否有token
        if (AccessToken.getCurrentAccessToken()!=null){
            // With a token already present, the answer goes straight back with true and no login
            // is started.
            String token= AccessToken.getCurrentAccessToken().getToken();
            String userId= AccessToken.getCurrentAccessToken().getUserId();
            JSONObject obj = new JSONObject();
            try{
                obj.put("token", token);
                obj.put("userId", userId);
                NatiFB.toLuaGetCurTokenBack(obj.toString(),true);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }else{
            // The flag makes the login callback send the new token to toLuaGetCurTokenBack instead
            // of toLuaLoginBack.
            isInGameRequest = true;
            executeLogin();
        }
    }

    /**
     * 执行不需要重新授权获取token
     * */
    public void toGetTokenNotAuthen() {
        //检测是否有token
        if (AccessToken.getCurrentAccessToken()!=null){
            String token= AccessToken.getCurrentAccessToken().getToken();
            String userId= AccessToken.getCurrentAccessToken().getUserId();
            JSONObject obj = new JSONObject();
            try{
                obj.put("token", token);
                obj.put("userId", userId);
                NatiFB.toLuaGetTokenNotAuthenBack(obj.toString(),true);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }else{
            // Without a token, no login is started; the reply carries an empty token and userId
            // but still passes true, so the caller must check for the empty token.
            JSONObject obj = new JSONObject();
            try{
                obj.put("token", "");
                obj.put("userId", "");
                NatiFB.toLuaGetTokenNotAuthenBack(obj.toString(),true);
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行授权游戏
     * */
    public void toAuthenFBToken() {
        // A successful login reaches toLuaAuthenFBTokenBack only if isInGameRequest and
        // isNeedShare are both clear; otherwise their branch wins and this flag stays set for a
        // later login.
        isGameAuthen = true;
        executeLogin();
    }

    /**
     * 执行交易记录
     * */
    public void  toPurcLog(String price,String productId,String currency){
        try{
            // The purchase event carries the currency, a fixed content type of "product" and the
            // productId as content.
            Bundle parameters=new Bundle();
            parameters.putString("fb_currency", currency);
            parameters.putString("fb_content_type", "product");
            parameters.putString("fb_content", productId);
            // price must parse as a decimal such as "4.99", and currency must be an ISO 4217 code
            // such as "USD". Either failure is swallowed and no purchase is logged.
            BigDecimal bigDecimal = new BigDecimal(price);
            Currency c = Currency.getInstance(currency);
            logger.logPurchase(bigDecimal,c,parameters);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 执行游戏内邀请获取朋友
     * */
    public void toGetInvitableFriendsInGame(int friendNum) {
        // friendNum becomes the Graph "limit"; only the data array of this one response is read,
        // and no further pages are requested.
        final Bundle params = new Bundle();
        params.putString("fields", "id,name,picture");
        params.putInt("limit", friendNum);
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback(){
                    @Override
                    public void onCompleted(GraphResponse response){

                        // Any Graph error is reported to Lua as "failed".
                        if(null != response.getError()){
                            NatiFB.toLuaInviteInGameBack("failed",true);
                        }else {
                            String data = response.getRawResponse();
                            try{
                                // Each row is reduced to id, name and url, e.g.
                                // {"data":[{"id":"1","name":"A","picture":{"data":{"url":"u"}}}]}
                                // gives [{"id":"1","name":"A","url":"u"}]; rows without
                                // picture.data get no url key, and a missing id or name becomes
                                // "".
                                JSONArray rows = (new JSONObject(data)).getJSONArray("data");
                                int length=rows.length();
                                JSONArray rootArray=new JSONArray();
                                for (int i = 0; i < length; i++) {
                                    JSONObject object=rows.getJSONObject(i);
                                    JSONObject temp=object.optJSONObject("picture");
                                    JSONObject json = new JSONObject();
                                    json.put("id", object.optString("id"));
                                    json.put("name", object.optString("name"));
                                    if (null!=temp){
                                        JSONObject data1 = temp.optJSONObject("data");
                                        if (null!=data1){
                                            json.put("url", data1.optString("url"));
                                        }
                                    }
                                    rootArray.put(json);
                                }
                                NatiFB.toLuaInviteInGameBack(rootArray.toString(),true);
                            }catch(Exception e){
                                // A parse failure, such as a response with no data array, is also
                                // reported as "failed"; the boolean is true in every outcome, so
                                // only the string tells success from failure.
                                NatiFB.toLuaInviteInGameBack("failed",true);
                            }
                        }
                    }
                }
        );
        request.executeAsync();
    }
    /**
     * 执行游戏外邀请
     * */
    public void toGetInvitableFriends(int friendNum){
        final Bundle params = new Bundle();
        params.putString("fields", "id,name,picture");
        params.putInt("limit", friendNum);
        // Same flow as the in-game version, but it queries me/invitable_friends and reports
        // through toluaInviteBack.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/invitable_friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback(){
                    @Override
                    public void onCompleted(GraphResponse response){
                        if(null != response.getError()){
                            NatiFB.toluaInviteBack("failed",true);
                        }else {
                            String data = response.getRawResponse();
                            try{
                                 JSONArray rows = (new JSONObject(data)).getJSONArray("data");
                                int length=rows.length();
                                JSONArray rootArray=new JSONArray();
                                for (int i = 0; i < length; i++) {
                                    JSONObject object=rows.getJSONObject(i);
                                    JSONObject temp=object.optJSONObject("picture");
                                    JSONObject json = new JSONObject();
                                    json.put("id", object.optString("id"));
                                    json.put("name", object.optString("name"));
                                    if (null!=temp){
                                        JSONObject data1 = temp.optJSONObject("data");
                                        if (null!=data1){
                                            json.put("url", data1.optString("url"));
                                        }
                                    }
                                    rootArray.put(json);
                                }
                                NatiFB.toluaInviteBack(rootArray.toString(),true);
                            }catch(Exception e){
                                NatiFB.toluaInviteBack("failed",true);
                            }
                        }
                    }
                }
        );
        request.executeAsync();
    }

    /**
     * 执行分享
     * */
    public void toShowShareDialog(ShareLinkContent content){
        //检测是否有token
        if (AccessToken.getCurrentAccessToken()!=null){
            // A token without an initialized dialog shows nothing and sends no callback.
            if (null!=sharedDialog){
                sharedDialog.show(content);
            }
        }else{
            // Without a token, the content is stashed and a login starts; a successful login shows
            // it again, and a cancel or error is reported through NatiShare.
            isNeedShare = true;
            tempLinkContent = content;
            executeLogin();
        }
    }

    /**
     * 执行分享
     * */
    public void toShowShareDialog(ShareContent content){
        //检测是否有token
        if (AccessToken.getCurrentAccessToken()!=null){
            if (null!=sharedDialog){
                sharedDialog.show(content);
            }
        }else{
            // Stored in tempContent, which after login is used only when tempLinkContent is null.
            isNeedShare = true;
            tempContent = content;
            executeLogin();
        }
    }
    /**
     * 执行消息分享
     * */
    public int toShowShareDialogMsg(ShareContent content){
           // Return codes: 0 means the dialog was shown, -1 means the package is installed but the
           // content cannot be shown, and -2 means the package is not installed.
           if (hasMessengerInstalled("com.facebook.orca")){
               if (new MessageDialog(ActivityWrapper.getContext()).canShow(content)) {
                   MessageDialog.show(ActivityWrapper.getContext(), content);
                   return 0;
               }else{
                   return -1;
               }
           }else{
            return -2;
           }
    }

    /**
     * 重新初始化Fb
     * @param appID */
    public void toReInitFB(String appID){
        // A blank or whitespace-only id is ignored; any other id sets the application id and
        // re-runs executeInit, which replaces callbackManager, logger and both dialogs.
        if (appID.trim().length()<=0) return;
        FacebookSdk.setApplicationId(appID);
        executeInit(ActivityWrapper.getContext());
    }

    private boolean hasMessengerInstalled(String packageName){
        try {
            // getPackageInfo throws NameNotFoundException when no package has that name; the flags
            // value 0 asks for no extra package details.
            ActivityWrapper.getContext().getPackageManager()
                    .getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * 初始化操作
     * @param activity*/
    public void executeInit(Activity activity) {
        // The SDK is initialized before the logger, callback manager and dialogs are created,
        // because they depend on it.
        FacebookSdk.sdkInitialize(activity);
        AppEventsLogger.activateApp(activity.getApplication());
        logger = AppEventsLogger.newLogger(activity);
        // A new manager on each call; all callbacks registered below attach to this one, and
        // onActivityResult forwards to it.
        callbackManager = CallbackManager.Factory.create();

        sharedDialog = new ShareDialog(ActivityWrapper.getContext());
        sharedDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Every share outcome clears the pending share state, so a later login does not
                // show old content again.
                isNeedShare = false;
                tempLinkContent = null;
                tempContent = null;
                NatiShare.toLuaShareBack("success");
                System.out.println("success");
            }

            @Override
            public void onError(FacebookException error) {
                isNeedShare = false;
                tempLinkContent = null;
                tempContent = null;
                NatiShare.toLuaShareBack("failed");
                System.out.println("error");
            }

            @Override
            public void onCancel() {
                isNeedShare = false;
                tempLinkContent = null;
                tempContent = null;
                NatiShare.toLuaShareBack("cancel");
                System.out.println("cancel");
            }
        });

        try{
            // One login callback serves every login started in this class; the flags decide where
            // the result goes.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(final LoginResult loginResult) {
                    String token = loginResult.getAccessToken().getToken();
                    String userId = loginResult.getAccessToken().getUserId();

                    JSONObject obj = new JSONObject();
                    try{
                        obj.put("userId", userId);
                        obj.put("token", token);

                            // Example: toShowShareDialog without a token sets isNeedShare, the
                            // login succeeds, and this chain reaches the share branch, which calls
                            // toShowShareDialog again now that a token exists; the share result
                            // then comes from the sharedDialog callback.
                            if (isInGameRequest){
                                   isInGameRequest = false;
                                   NatiFB.toLuaGetCurTokenBack(obj.toString(),true);
                            }else if(isNeedShare){
                                isNeedShare = false;
                                //分享分支去执行 之前打开登陆
                                if (null!=tempLinkContent){
                                    toShowShareDialog(tempLinkContent);
                                }else if (null!=tempContent){
                                    toShowShareDialog(tempContent);
                                }
                                // Both pending contents are cleared after the re-show, whichever
                                // one was used.
                                tempContent = null;
                                tempLinkContent = null;
                            }else if (isGameAuthen){
                                isGameAuthen = false;
                                NatiFB.toLuaAuthenFBTokenBack(obj.toString(),true);
                            }else{
                                // No flag set means a plain toLogin, whose result goes to
                                // toLuaLoginBack.
                                NatiFB.toLuaLoginBack(obj.toString(),true);
                            }

                    }catch(Exception e){
                        //token出现异常
                        if (isInGameRequest){
                            // A JSON failure is routed by the same flags, except that a pending
                            // game authorization falls through to toLuaLoginBack with "error".
                            isInGameRequest = false;
                            NatiFB.toLuaGetCurTokenBack(obj.toString(),false);
                        }else if(isNeedShare){
                            isNeedShare = false;
                            tempLinkContent = null;
                            tempContent = null;

                            NatiShare.toLuaShareBack("failed");
                        }else{
                            NatiFB.toLuaLoginBack("error",false);
                        }

                    }
                }

                @Override
                public void onCancel() {
                    // isGameAuthen is not tested here or in onError, so a cancelled authorization
                    // is reported through toLuaLoginBack and the flag stays set.
                    if (isInGameRequest){
                        isInGameRequest = false;
                        NatiFB.toLuaGetCurTokenBack("",false);
                    }else if(isNeedShare){
                        isNeedShare = false;
                        tempLinkContent = null;
                        tempContent = null;

                        NatiShare.toLuaShareBack("cancel");
                    }else{
                        NatiFB.toLuaLoginBack("cancel",true);
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if (isInGameRequest){
                        isInGameRequest = false;
                        NatiFB.toLuaGetCurTokenBack("",false);
                    }else if(isNeedShare){
                        isNeedShare = false;
                        tempLinkContent = null;
                        tempContent = null;

                        // A login error during a pending share is reported as "error", while the
                        // share dialog's own error callback reports "failed".
                        NatiShare.toLuaShareBack("error");
                    }else{
                        NatiFB.toLuaLoginBack("error",true);
                    }
                }
            });
        }catch(Exception e){
            // A failed registration is only printed; the share and game-request callbacks are set
            // up regardless.
            e.printStackTrace();
        }


        // Built from the activity argument, while the share dialog uses ActivityWrapper's context.
        gameRequestDialog = new GameRequestDialog(activity);
        gameRequestDialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onCancel() {
                        // This callback reports "canceled", while the login and share callbacks
                        // use "cancel".
                        NatiFB.toLuaSendInviteBack("canceled",true);
                    }

                    public void onError(FacebookException error) {
                        NatiFB.toLuaSendInviteBack("failed",true);
                    }

                    public void onSuccess(GameRequestDialog.Result result) {
                        // The recipients are counted, and the count is sent as a string:
                        // recipients ["11","22","33"] give {"requestId":id,"toIdNums":"3"}.
                        String id = result.getRequestId();
                        StringBuilder builder =new StringBuilder();
                        int i=0;
                        for(String str:result.getRequestRecipients()){
                            if(builder.length() > 0){
                                builder.append(",");
                            }
                            builder.append(str);
                            i++;
                        }
                        JSONObject obj = new JSONObject();
                        try{
                            obj.put("requestId", id);
                            obj.put("toIdNums", i+"");
                        }catch(Exception e){

                        }

                        // Sent with true even if a put failed, in which case obj may lack keys.
                        NatiFB.toLuaSendInviteBack(obj.toString(),true);
                    }
                });
    }

    /**
     * authorizationType is null for no choice, "0" for read and "1" for publish; the two
     * permission setters exclude each other until clearPermissions resets it.
     */
    static class LoginButtonProperties {
        private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
        private List<String> permissions = Collections.emptyList();
        private String authorizationType = null;
        private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

        public void setDefaultAudience(DefaultAudience defaultAudience) {
            this.defaultAudience = defaultAudience;
        }

        public DefaultAudience getDefaultAudience() {
            return defaultAudience;
        }

        public void setReadPermissions(List<String> permissions) {
            // Once publish permissions are chosen, read permissions cannot be set.
            if ("1".equals(authorizationType)) {
                throw new UnsupportedOperationException(
                        "Cannot call setReadPermissions after setPublishPermissions " +
                                "has been called.");
            }
            this.permissions = permissions;
            authorizationType = "0";
        }

        public void setPublishPermissions(List<String> permissions) {
            if ("0".equals(authorizationType)) {
                throw new UnsupportedOperationException(
                        "Cannot call setPublishPermissions after setReadPermissions " +
                                "has been called.");
            }
            // Only the publish list must be non-empty; the read setter accepts any list, including
            // an empty one.
            if (Utility.isNullOrEmpty(permissions)) {
                throw new IllegalArgumentException(
                        "Permissions for publish actions cannot be null or empty."
                );
            }
            this.permissions = permissions;
            authorizationType = "1";
        }

        List<String> getPermissions() {
            return permissions;
        }

        public void clearPermissions() {
            // Sets permissions to null rather than the empty list it starts with, so
            // getPermissions can return null afterwards.
            permissions = null;
            authorizationType = null;
        }

        public void setLoginBehavior(LoginBehavior loginBehavior) {
            this.loginBehavior = loginBehavior;
        }

        public LoginBehavior getLoginBehavior() {
            return loginBehavior;
        }
    }
}
