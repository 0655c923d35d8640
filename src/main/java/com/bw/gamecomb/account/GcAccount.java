/*
 * Single shared entry point that a game calls to set up the SDK and to run account flows: login,
 * quick registration, auto-login, member center, device activation, game-server login and logout.
 * init must run first. It stores the UI handler, ids, region, test flag and context, and creates
 * the GameCombInterface that nearly every other method delegates to. Background work runs in
 * AsyncTask instances or task classes. Results and failures return to the game as Message objects
 * sent to the stored handler, with what set to the result code. User-facing error text comes from
 * LITETEXT through getText, using the zone and language stored by setLocale.
 */
package com.bw.gamecomb.account;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bw.gamecomb.lite.GcSdkLite;
import com.bw.gamecomb.lite.task.BwActivationTask;
import com.bw.gamecomb.lite.task.BwGameServerLoginTask;
import com.bw.gamecomb.lite.util.SDKHelper;
import com.bw.gamecomb.ui.GameCombInterface;
import com.bw.gamecomb.ui.GcWebViewDialog;
import com.bw.gamecomb.util.LogUtil;
import com.bw.gamecomb.util.Util;

import java.util.Map;

/**
 * Account management class.
 *
 */
public class GcAccount {
    
    /**
     * Zone codes matched by getText. setLocale stores any non-negative id, so a zone outside 0..3
     * leaves getText on the first column unless a known language is set.
     */
    public static final int    SERVER_MAINLAND      = 0;
    public static final int    SERVER_OVERSEA       = 1;
    public static final int    SERVER_NORTH_AMERICA = 2;
    public static final int    SERVER_TAIWAN        = 3;
    
    /**
     * Exact, case-sensitive strings compared in getText. If the language is set to any other
     * value, the zone-based choice stays in place.
     */
    public static final String LANGUAGE_CHINESE_SIMPLIFIED   = "zh-cn";
    public static final String LANGUAGE_CHINESE_TRADITIONAL  = "zh-tw";
    public static final String LANGUAGE_ENGLISH_AMERICA      = "en-us";
    
    /**
     * Possible values of region, which init stores and getRegion returns. No method in this class
     * branches on them.
     */
    public static final int    REGION_MAINLAND      = 0;
    public static final int    REGION_OVERSEA       = 1;

    /**
     * Each row is one message in three columns, picked by getText: index 0 simplified Chinese, 1
     * English, 2 traditional Chinese. Row 0 is the login failure text, row 1 the member center
     * failure, row 2 a tips title and row 3 a network error. Within this class only rows 0 and 1
     * are read.
     */
    public static final String[][] LITETEXT = new String[][] {
    	{
        "登陆失败。", 
        "Login failed.", 
        "登陸失敗。"
       },
    	{
            "用户中心打开失败。", 
            "User center open failed.", 
            "用戶中心打開失敗。"
        },
    	{
            "提示", 
            "Tips", 
            "提示"
        },
    	{
            "网络异常，请重试。", 
            "Service exceptions, please try again.", 
            "網絡異常，請重試。"
        }
    };
   
    /** The only instance of GcAccount */
    protected              static GcAccount    instance    = null;
    
    /**
     * Account id and password parsed from the saved user string in startLogin. They are kept in
     * fields so the background task can read them after startLogin returns.
     */
    private      String              auId;
    private      String              auPass;
    
    /** Message handler for account operations */
    protected Handler aHandler = null;
    
    /** Game id */
    protected  String       gameId = null; 
    
    /** Channel id */
    protected  String       channelId = null;
    
    /** Game server id */
    protected int	        serverZone = 0;
    
    /** Language */
    protected String	    language = null;
    
    /** GC interface */
    protected GameCombInterface gamecombInterface = null; 
    
    /** Game region, mainland or overseas */
    protected int region = REGION_MAINLAND;
    
    /** Test mode */
    protected boolean isTest = false;
    
    /** Context */
    protected Context context;
    
    /** Singleton */
    protected GcAccount () {
    }
    
    /**
     * @note This method must be called at the very beginning.
     * @return Return the only instance of GCAccount.
     */
    public static GcAccount getInstance () {
        // Created on the first call and reused afterwards. Calling init on the returned object is
        // what makes the other methods usable.
        if (instance == null) {
            instance = new GcAccount();
        }
        return instance;
    }
    
    /**
     * Init the SDK.
     *  
     * @param context	    Application context
     * @param uiHandler	    User interface handler of application.
     * @param gameId        Game Id
     * @param channelId     Channel Id
     * @param region        Game area, mainland or overseas
     * @param isTestMode    is test mode
     */
    public void init (
    	Context context, 
    	Handler uiHandler, 
    	String gameId,
    	String channelId,
    	int region,
    	boolean isTestMode) {
    	
        LogUtil.i("init >>>gid="+gameId+",cid="+channelId+",region="+region+",test="+isTestMode);
        // All checks run before any field is set, so a rejected call leaves the earlier state
        // untouched. Empty ids are refused as well as null ones.
        if (context == null
                || gameId == null || channelId == null || uiHandler == null || gameId.length() == 0 || channelId.length() == 0) {
            throw new IllegalArgumentException("context, gid, cid, handler must not be null.");
        }
        
        // Resets the shared dialog login flags, so a repeated init starts from a state that is
        // neither logged in nor started.
        GcWebViewDialog.login_success = 0;
        GcWebViewDialog.isStartLogin = false;
        // aHandler is the marker the other methods test to see whether init finished. It is set in
        // the same call that creates gamecombInterface.
        this.aHandler = uiHandler;
        this.gameId = gameId;
        this.channelId = channelId;
        this.region = region;
        this.isTest = isTestMode;
        this.context = context;
        SDKHelper.init(context);
        GcSdkLite.getInstance().init(context, gameId, channelId, isTestMode);
        // Created last, after both SDK helpers have been initialised with the same context and
        // ids.
        this.gamecombInterface = new GameCombInterface(gameId, channelId);
    }

    /**
     * Do device activation. 
     * 
     * @param context	Application context
     */
    public void doActivtion(Context context) {
        // Guard shared by most public methods: a null handler means init has not run.
        if (aHandler == null) {
            throw new IllegalStateException("call init() before any operation.");
        }
        // The task passes its finishing code and message to notifyOperationFails, which posts them
        // to the handler whatever the code is.
        new BwActivationTask(context, new BwActivationTask.ActivationTaskListener() {
            @Override
            public void onFinished(int retCode, String error) {
                notifyOperationFails(retCode, error);
            }
        }).execute();
    }

    /**
     * login on game server.
     * 
     * @param context
     * @param userId
     * @param gameServerZone
     */
    public void doGameServerLogin(Context context, String userId, String gameServerZone) {
        if (aHandler == null) {
            throw new IllegalStateException("call init() before any operation.");
        }
        // Both strings must be non-empty. They are passed to the task, in this order, as its
        // execute arguments.
        if (context == null || userId == null || userId.length() == 0 || gameServerZone == null || gameServerZone.length() == 0) {
            throw new IllegalArgumentException("context,userId,gameServerZone must not be null.");
        }
        new BwGameServerLoginTask(context, new BwGameServerLoginTask.GameServerLoginTaskListener() {
            @Override
            public void onFinished(int retCode, String error) {
                notifyOperationFails(retCode, error);
            }
        }).execute(userId, gameServerZone);
    }
    
    /**
     * Start GameComb login process.
     * 
     * @param context	Application context
     */
    
    public void startLogin(Activity context) {
    	// Delegates with no user-defined values.
    	startLogin(context, null);
    }
    
    /**
     * Start GameComb login process.
     * @param context  Application context
     * @param uValues  User defined values.
     */
    public void startLogin(Activity context, Map<String,String> uValues) {

        if (aHandler == null) {
            throw new IllegalStateException("call init() before any operation.");
        }
        if (context == null) {
            throw new IllegalArgumentException("context must not be null.");
        }
        // Saved login state read from properties. The quick path runs only when the flag is
        // exactly "Yes" and the user string is non-empty.
        String uString = Util.getProperty(context, "WEB.user", "");
        String isAlreadyLogin = Util.getProperty(context, "SDK.isAlreadyLogin", "No");
        LogUtil.i("isAlreadyLogin = " + isAlreadyLogin);
        
        // Set before branching, so the dialog side sees a login in progress on every path.
        GcWebViewDialog.isStartLogin = true;
        
        
        if (isAlreadyLogin.equals("Yes")){
	        if (uString.length() > 0){
	        // stored user is "id:password[,...]"
	        int index = uString.indexOf(":");
	        int index2 = uString.indexOf(",");
	        // Example: "abc:pw,x" gives index 3 and index2 6, so auId is "abc" and auPass is "pw".
	        // "abc:pw" has no comma, so auPass is "pw". A colon at position 0 means an empty id,
	        // and control falls to the login dialog.
	        if (index > 0){
		        auId = uString.substring(0,index);
		        auPass = index2 > 0 ? uString.substring(index+1,index2):uString.substring(index+1);
		        // Runs the login call off the UI thread. Nothing in this branch sends a result to
		        // the handler.
		        new AsyncTask<Void, String, String>() {
				    @Override
				    protected String doInBackground(Void... params) {
				    	gamecombInterface.doGameLogin(context, auId, auPass);
				        return null;
				    }
		        }.execute();
	        } else {
	        	try {
	        	     gamecombInterface.openLoginDialog(context, uValues);
	        	} catch (Exception e) {
		            // Any exception while opening the dialog becomes a localized alert plus result
		            // code -1 with no data bundle.
		            if (LogUtil.LOG_ENABLE) e.printStackTrace();
		            Util.alert(context, getText(LITETEXT[0]));
		            notifyOperationFails(-1, null);
		        }
	        }
	        } else {
	    	// Empty stored user: fall back to the interactive dialog, with the same error
	    	// handling.
	    	try {
	    	     gamecombInterface.openLoginDialog(context, uValues);
	    	} catch (Exception e) {
	            if (LogUtil.LOG_ENABLE) e.printStackTrace();
	            Util.alert(context, getText(LITETEXT[0]));
	            notifyOperationFails(-1, null);
	        }
	        }
        } else {
	    	// Saved flag is not "Yes": show the login dialog.
	    	try {
	    	     gamecombInterface.openLoginDialog(context, uValues);
	        	} catch (Exception e) {
	            if (LogUtil.LOG_ENABLE) e.printStackTrace();
	            Util.alert(context, getText(LITETEXT[0]));
	            notifyOperationFails(-1, null);
	        	}
        }
    }
    
    /**
     * Delegates with no user-defined values.
     */
    public void startQuickRegister(Activity context) {
    	startQuickRegister(context, null);
    }
    
    public void startQuickRegister(Activity context, Map<String,String> uValues) {
        if (aHandler == null) {
            throw new IllegalStateException("call init() before any operation.");
        }
        if (context == null) {
            throw new IllegalArgumentException("context must not be null.");
        }
        try {
        	// Failure handling matches startLogin: an alert with LITETEXT row 0, then code -1.
        	gamecombInterface.openQuickLoginDialog(context, uValues);
        } catch (Exception e) {
            if (LogUtil.LOG_ENABLE) e.printStackTrace();
            Util.alert(context, getText(LITETEXT[0]));
            notifyOperationFails(-1, null);
        }
    }
   
    /**
     * Automatically login game server.
     * @param context  Application context
     */
    public void startAutoLogin(Context context){
    	// Runs the auto-login call on a background thread. Nothing here reports its result to the
    	// handler.
    	new AsyncTask<Void, String, String>() {
    	    @Override
    	    protected String doInBackground(Void... voids) {
    	    	gamecombInterface.doAutoLogin(context);
    	        return null;
    	    }
    	}.execute();
    	
    }
    
    /**
     * Do login.
     * @param context  Application context
     * @param userName  User name
     * @param password  Password
     */
    public void startGameLogin(final Context context,final String userName,final String password){
    	// Credentials are captured as final parameters and used by the background thread.
    	new AsyncTask<Void, String, String>() {
    	    @Override
    	    protected String doInBackground(Void... voids) {
    	    	gamecombInterface.doGameLogin(context, userName, password);
    	        return null;
    	    }
    	}.execute();
    	
    }
    
    /**
     * Start member center by web to platform of GameComb.
     * @param context  Application context
     */
    public void startMemberCenter(Activity context) {
    	
        if (aHandler == null) {
            throw new IllegalStateException("call init() before any operation.");
        }
        try {
        	// On failure the alert uses LITETEXT row 1, the member center text, then code -1 is
        	// sent.
        	gamecombInterface.openMemberCenterDialog(context);
        } catch (Exception e) {
            if (LogUtil.LOG_ENABLE) e.printStackTrace();
            Util.alert(context, getText(LITETEXT[1]));
            notifyOperationFails(-1, null);
        }
    }

    /**
     * Set locale for the game.
     * 
     * @param serverId  Server id.
     * @param language  Game language.
     */
    public void setLocale(int serverId, String language) {
        // GcSdkLite gets the raw id. Only the copy kept here is clamped, so -5 becomes 0, the
        // mainland zone, for getText.
        GcSdkLite.getInstance().setLocale(serverId, language);
        serverZone = serverId < 0 ? 0 : serverId;
        this.language = language;
    }
    
    /**
     * Logout GameComb user.
     */
    public void doLogout(Context context) {
    	// Clears the shared success flag after the interface has handled the logout.
    	gamecombInterface.doLogout(context);
    	GcWebViewDialog.login_success = 0;
    }
    
    /**
     * Get game Id.
     * 
     * @return Game id.
     */
    public String getGid() {
        return gameId;
    }
    /**
     * Get channel Id.
     * 
     * @return Channel id.
     */
    public String getCid() {
        return channelId;
    }
    
    /**
     * Package-private. Returns null until init runs.
     */
    Handler getHandler() {
        return aHandler;
    }

    /**
     * Returns the stored int region boxed as an Integer.
     */
    public Integer getRegion() {
        return region;
    }

    /**
     * Test mode or not.
     * @return TRUE: test mode; FALSE not test mode.
     */
    public boolean isTestMode() {
        return isTest;
    }
    
    /**
     * 
     * @param retCode      	 Result code.
     * @param errorMsg		 Error message.
     */
    public void notifyOperationFails(int retCode, String errorMsg) {
        Bundle b = null;
        // A null or empty message gives the handler a message with no data. Otherwise the keys
        // "msg" and "error" both carry the same text.
        if (errorMsg != null && errorMsg.length() > 0) {
            b = new Bundle();
            b.putString("msg", errorMsg);
            b.putString("error", errorMsg);
        }
        notifyOperationResult(retCode, b);
    }
    
    /**
     * @param retCode      Result code.
     * @param bundle       Return data.
     */
    public void notifyOperationResult(int retCode, Bundle bundle) {
        // The result code travels as Message.what and the bundle, if any, as its data. init must
        // have run, because getHandler returns the handler stored there.
        Message msg = new Message();
        msg.what = retCode;
        if (bundle != null) {
            msg.setData(bundle);
        }
        getHandler().sendMessage(msg);
    }


	public int getServerId() {
		return this.serverZone;
	}


	public String getLanguage() {
		return this.language;
	}
	
    /**
     * Get localized string in sdk resource strings.xml.
     * 
     * @param id Resource string id.
     * @return String of language for the corresponding id.
     */
    public String getStringById(int id) {
        // Uses the context stored by init, so init must come first.
        return context.getResources().getString(id);      
    }
    
    /**
     * get the username of logged in user on GameComb;
     * @return String
     */
    public String getGcUserName(){
        return GameCombInterface.getLoginUserName(context);
    }
    /**
     * get the userId of logged in user on GameComb
     * @return int
     */
    public int getGcUserId(){
        // The stored id string is parsed with Integer.valueOf, which throws NumberFormatException
        // for text that is not a decimal integer.
        return Integer.valueOf(GameCombInterface.getLoginUserId(context));
    }
    
    /**
     * Passes the value straight to the static GameCombInterface setting.
     */
    public void setSecurityCheck(String value){
    	GameCombInterface.setSecurityCheck(value);
    }
    
    /**
     * Language overrides zone. Example: serverZone 2 picks texts[1], English, but if language is
     * "zh-tw" the second step replaces it with texts[2]. An unknown zone with a null language
     * keeps texts[0]. The array needs at least three entries.
     */
    public String getText(String[] texts) {
    	String text = texts[0];
    	switch (serverZone) {
    	case SERVER_MAINLAND:
    		text = texts[0];
    		break;
    	case SERVER_OVERSEA:
    	case SERVER_NORTH_AMERICA:
    		text = texts[1];
    		break;
    	case SERVER_TAIWAN:
    		text = texts[2];
    		break;
    	    }
    		
    	if (language != null) {
    	 if (language.equals(LANGUAGE_CHINESE_SIMPLIFIED)) {
    		text = texts[0];
    	 } else if (language.equals(LANGUAGE_ENGLISH_AMERICA)) {
    		text = texts[1];
    	 } else if (language.equals(LANGUAGE_CHINESE_TRADITIONAL)) {
    		text = texts[2];
    	   }
    	}
    	return text;
        }
}
