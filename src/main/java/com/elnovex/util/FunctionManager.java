package com.elnovex.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Thin wrapper over a platform service reached only through reflection. Every call degrades to a
 * default (false, -1, null or no-op) when the service or the method is absent, so callers cannot
 * tell "unsupported" from "false".
 */
public class FunctionManager {
	private static final String TAG = "FunctionManager";
	/**
	 * Default name used for getSystemService; the static block overwrites it with the platform's
	 * own value when the internal class exists.
	 */
	public static String SERVICE_NAME = "elnovex-function";
	
    /**
     * Stays null unless the platform class supplies it; isSupportPasswordType tests for exactly
     * that.
     */
    public static String PASSWORD_TYPE_GLOBAL_SECURE = null;

    public static String PASSWORD_TYPE_VIRTUAL_SECURE = null;
    
    public static int BUTTON_ID_LOCK = 1;
    
    public static int BUTTON_ID_UNLOCK = 2;   

    public static int NETWORK_TYPE_WIFI = 1;
    
    public static int NETWORK_TYPE_MOBILE = 2;
    
    public static int NETWORK_TYPE_ETHERNET = 3;
    
    /**
     * Application lock password type
     */
    public static int PASSWORD_TYPE_APPLICATIONLOCK = 1;
    
    /**
     * Global security password type
     */
    public static int PASSWORD_TYPE_GLOBALSECURE = 2;
    
    /**
     * Virtual security password type
     */
    public static int PASSWORD_TYPE_VIRTUALSECURE = 3;
    
    /**
     * Unread item name notification of unread calls
     */
    public static String ITEMNAME_CALLS = "calls";
    
    /**
     * Unread item name notification of unread messages
     */
    public static String ITEMNAME_MESSAGES = "messages";
    
    /**
     * Broadcast action: Activity resume
     */
    public static String ACTION_ACTIVITY_RESUME = "elnovex.intent.action.ACTION_ACTIVITY_RESUME";
    
    /**
     * Broadcast action: Home button long pressed
     */
    public static String ACTION_HOMEKEY_LONGPRESSED = "elnovex.intent.action.ACTION_HOMEKEY_LONGPRESSED";
    
    /**
     * Broadcast action: Update unread item
     */
    public static String ACTION_UPDATE_UNREADITEMS = "elnovex.intent.action.ACTION_UPDATE_UNREADITEMS";
    
    /**
     * Broadcast action: Enter RFID region
     */
    public static String ACTION_RFID_ENTER = "elnovex.intent.action.ACTION_RFID_ENTER";
    
    /**
     * Broadcast action: Exit RFID region
     */
    public static String ACTION_RFID_EXIT = "elnovex.intent.action.ACTION_RFID_EXIT";
    
    /**
     * Broadcast action: RFID region pressed
     */
    public static String ACTION_RFID_PRESSED = "elnovex.intent.action.ACTION_RFID_PRESSED";
    
    /**
     * Broadcast action: RFID region released
     */
    public static String ACTION_RFID_RELEASED = "elnovex.intent.action.ACTION_RFID_RELEASED";
    
    /**
     * Broadcast action: Plug HDMI into the device
     */
    public static String ACTION_HDMI_PLUGIN = "elnovex.intent.action.ACTION_HDMI_PLUGIN";
    
    /**
     * Broadcast action: Plug HDMI out of the device
     */
    public static String ACTION_HDMI_PLUGOUT = "elnovex.intent.action.ACTION_HDMI_PLUGOUT";
    
    /**
     * Broadcast action: Set password
     */
    public static String ACTION_SET_PASSWORD = "elnovex.intent.action.ACTION_SET_PASSWORD";
    
    /**
     * Broadcast action: Check password
     */
    public static String ACTION_CHECK_PASSWORD = "elnovex.intent.action.ACTION_CHECK_PASSWORD";
    
    /**
     * Extra data: Unread item type or global security state.
     */
    public static String EXTRA_TYPE = "type";
    
    /**
     * Extra data: Unread count of system broadcast
     */
    public static String EXTRA_COUNT = "count";
    
    /**
     * Extra data: Unread item name notified of system switching to application
     */
    public static String EXTRA_ITEMNAME = "name";
    
    /**
     * Extra data: Package name switching to specified location
     */
    public static String EXTRA_PACKAGENAME = "packageName";
    
    /**
     * Extra data: Class name switching to specified location
     */
    public static String EXTRA_CLASSNAME = "className";
    
    /**
     * Extra data: Button ID of unlocking panel
     */
    public static String EXTRA_BUTTONID = "buttonId";

    public static final String LOGIN_STATUS_GLOBAL_SECURE = "pwd.type.global_secure";

    public static final String LOGIN_STATUS_VIRTUAL_SECURE = "pwd.type.virual_secure";
	
	static {
		try{
			Class<?> classInf = Class.forName("com.elnovex.internal.FunctionManager");

			Field fieldServiceName = classInf.getField("SERVICE_NAME");
			// The argument to Field.get is ignored for static fields; any object would do.
			SERVICE_NAME = (String) fieldServiceName.get(classInf);
			
			try{
			    fieldServiceName = classInf.getField("PASSWORD_TYPE_GLOBAL_SECURE");
			    PASSWORD_TYPE_GLOBAL_SECURE = (String) fieldServiceName.get(classInf);
			}catch (Throwable e) {
			    e.printStackTrace();
			}
			
			try{
			    fieldServiceName = classInf.getField("PASSWORD_TYPE_VIRTUAL_SECURE");
			    PASSWORD_TYPE_VIRTUAL_SECURE = (String) fieldServiceName.get(classInf);
			}catch (Throwable e) {
			    e.printStackTrace();
			}

			try {
			    fieldServiceName = classInf.getField("STBTN_TYPE_PENPANEL");
			    // If this lookup fails, PENPANEL_TYPE keeps the int default of 0, and requestPen
			    // then passes 0 as the icon type.
			    PENPANEL_TYPE = fieldServiceName.getInt(classInf);
			}catch (Throwable e) {
			    e.printStackTrace();
			}
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}catch (NoSuchFieldException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch (IllegalAccessException e) {
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Immutable value holder; fields are set once in the constructor and only read afterwards.
	 */
	public static class ThemeInfo{
		private final String mTitle;
		private final String mVersion;
		private final long mPublishTime;
		private final String mAuthor;
		private final String mDescription;

		public ThemeInfo(String title, String version, long publishTime, String author, String description){
			mTitle = title;
			mVersion = version;
			mPublishTime = publishTime;
			mAuthor = author;
			mDescription = description;
		}

		public String getTitle(){
			return mTitle;
		}
		
		public String getAuthor(){
			return mAuthor;
		}
		
		public String getVersion(){
			return mVersion;
		}
		
		public String getDescription(){
			return mDescription;
		}
		
		public long getPublishTime(){
			return mPublishTime;
		}
	}
	
    /**
     * Both are set together in the constructor and cleared together if either lookup fails, so
     * they are either both usable or both null.
     */
    private Method insertCustomNavigationIcon = null;
    private Method removeCustomNavigationIcon = null;
    // -1 means no pen panel icon is currently inserted
    private static int idPenPanel = -1;
    private static int PENPANEL_TYPE;
	public static final int REQUESTCODE_PENPANEL_CLICK = 1000;	
    public static final String ACTION_PENPANEL_CLICK = "com.elnovex.PENPANELCLICK";
    
    /**
     * With request true, any icon already inserted is removed first, so at most one pen panel icon
     * is tracked at a time. With request false, the tracked icon is removed and the id reset to
     * -1.
     */
    public final void requestPen(Context context, Drawable icon, boolean request) {
        if(request && insertCustomNavigationIcon != null){  
            if(idPenPanel != -1){
                removeCustomNavigationIcon(PENPANEL_TYPE, idPenPanel);
            }
            
            if(icon == null){
                Log.e(TAG, "requestPen icon = null");
            }
            // The fixed request code and action mean repeated calls target the same broadcast
            // PendingIntent. A click arrives as ACTION_PENPANEL_CLICK.
            idPenPanel = insertCustomNavigationIcon(PENPANEL_TYPE, icon, PendingIntent
                        .getBroadcast(context.getApplicationContext(), REQUESTCODE_PENPANEL_CLICK, new Intent(
                                ACTION_PENPANEL_CLICK), PendingIntent.FLAG_IMMUTABLE));
            // The provider returns -1, or insertCustomNavigationIcon falls back to it, when
            // insertion fails; the id stays -1, so no later removal is attempted.
            if(idPenPanel == -1){
                Log.e(TAG, "requestPen id = -1");
            }
        }else if(idPenPanel != -1 && removeCustomNavigationIcon != null){
            removeCustomNavigationIcon(PENPANEL_TYPE, idPenPanel);
            idPenPanel = -1;
        }else{
            // Reached when an insert is requested but the insert method is missing, or when a
            // removal is requested but nothing is tracked.
            Log.e(TAG, "requestPen error visible:" + request + ", insert:" + insertCustomNavigationIcon + ", idPenPanel:" + idPenPanel + ", remove:"+ removeCustomNavigationIcon);
        }
    }

	public static boolean isSupportPasswordType(){
	    // True only when the platform class supplied both password type names.
	    if(PASSWORD_TYPE_GLOBAL_SECURE != null && PASSWORD_TYPE_VIRTUAL_SECURE != null){
	        return true;
	    }else{
	        return false;
	    }
	}
	
	private static FunctionManager instance;
	/**
	 * Lazy singleton without synchronization; concurrent first calls may each create an instance.
	 * Only the first Context matters, and its application context is used.
	 */
	public static FunctionManager getInstance(Context context) {
		if(instance == null){
			// getSystemService may return null for an unknown name. The instance is then built
			// with a null provider and every reflective call falls back to its default.
			instance = new FunctionManager(context.getApplicationContext().getSystemService(SERVICE_NAME));	
		}
		return instance;
	}
	 

	private final Object mProvider;
	public FunctionManager(Object provider){
		mProvider = provider;
		// Each method is looked up separately, so a provider may support any subset. A missing one
		// leaves its field null, and the wrapper catches the resulting NullPointerException.
		if(mProvider != null) {
			try {
				hasCustomPassword = mProvider.getClass().getMethod("hasCustomPassword", String.class);
				hasCustomPassword.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			try {
				getCustomData = mProvider.getClass().getMethod("getCustomData", String.class);
				getCustomData.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			try {
				isPrivateDataVisible = mProvider.getClass().getMethod("isPrivateDataVisible");
				isPrivateDataVisible.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
			try {
				isHidePrivateDataEnabled = mProvider.getClass().getMethod("isHidePrivateDataEnabled");
				isHidePrivateDataEnabled.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
			try {
				// Both lookups share one try block. If either one is absent, both fields are
				// cleared so that customNavigationValid does not report half support.
				removeCustomNavigationIcon = mProvider.getClass().getMethod("removeCustomNavigationIcon", int.class, int.class);
				insertCustomNavigationIcon = mProvider.getClass().getMethod("insertCustomNavigationIcon", int.class, Drawable.class, PendingIntent.class);
			} catch (Throwable e) {
                insertCustomNavigationIcon = null;
                removeCustomNavigationIcon = null;
				e.printStackTrace();
			}
		}
	}	

	/**
	 * @return true if the private data is hidden.
	 */
	public boolean isHidePrivateDataEnabled() {
		boolean ret = false;
		try {
			// Catching Throwable covers a null Method, a null provider, a null result during
			// unboxing and invocation failures; all of them yield false.
			ret = (Boolean)isHidePrivateDataEnabled.invoke(mProvider);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}	

	private Method isPrivateDataVisible;
	private Method isHidePrivateDataEnabled;
	
	/**
	 * @return true if the private data is visible.
	 */	
	public boolean isPrivateDataVisible() {
		boolean ret = false;
		try {
			ret = (Boolean)isPrivateDataVisible.invoke(mProvider);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private Method hasCustomPassword;	
	/**
	 * @param passwordType the PASSWORD_TYPE_GLOBAL_SECURE or PASSWORD_TYPE_VIRTUAL_SECURE
	 * @return true if the passwordType has set.
	 */
	public boolean hasCustomPassword(String passwordType) {
		boolean ret = false;
		try {
			ret = (Boolean)hasCustomPassword.invoke(mProvider, passwordType);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}	

	private Method getCustomData;	
	/**
	 * Queries a boolean custom value from the system service.
	 */
	public boolean getCustomData(String passwordType) {
		boolean ret = false;
		try {
			ret = (Boolean)getCustomData.invoke(mProvider, passwordType);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}	

    /**
     * Checks only the insert method; the constructor guarantees that remove is present whenever
     * insert is.
     */
    public final boolean customNavigationValid() {
        if (insertCustomNavigationIcon != null) {
            return true;
        }
        return false;
    }

    public final int insertCustomNavigationIcon(int type, Drawable drawable,
            PendingIntent intent) {
        if (insertCustomNavigationIcon != null) {
            try {
                // Invocation errors are caught as Exception and fall through to -1. A null result
                // unboxing to int throws NullPointerException, which is also caught here.
                return (Integer) insertCustomNavigationIcon.invoke(mProvider,
                        type, drawable, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
    public final void removeCustomNavigationIcon(int type, int id) {
        if (removeCustomNavigationIcon != null) {
            try {
                removeCustomNavigationIcon.invoke(mProvider, type, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enable or disable HDMI.
     * 
     * @param enable true for enable, false for disable.
     */
    public void setHdmiEnabled(boolean enable) {
    }

    /**
     * Test whether the HDMI is enabled.
     * 
     * @return true if enabled.
     */
    public boolean isHdmiEnabled() {
        return false;
    }

    /**
     * Test whether HDMI line is connected.
     * 
     * @return true if the line is connected.
     */
    public boolean isHdmiLineConnected() {
        return false;
    }

    /**
     * Get HDMI supported resolutions
     * 
     * @return a array of supported resolutions.
     */
    public String[] getHdmiSupportedResolutions() {
        return null;
    }

    /**
     * Set HDMI resolution.
     * 
     * @param resolution Resolution string.
     * @return true if setup successfully.
     */
    public boolean setHdmiCurrentResolution(String resolution) {
        return false;
    }

    /**
     * Get current HDMI resolution
     * 
     * @return Current resolution string.
     */
    public String getHdmiCurrentResolution() {
        return null;
    }
    
    /**
     * This interface is used for setting mobile data usage.
     * 
     * @return true indicates success.
     */
    public boolean setMobileDataUsage(long switchOn) {
        return false;
    }

    /**
     * This interface is used for setting UID according to the network type.
     * 
     * @param uid Setting application User ID.
     * @param networkType Setting network type. For example, FunctionManager.NETWORK_TYPE_WIFI.
     * @param allowed true indicates setting successfully.
     * @return true indicates setting successfully.
     */
    public boolean setNetworkPolicy(int uid, int networkType, boolean allowed) {
        return false;
    }
    
    /**
     * This interface is used for setting UID according to the network type.
     * 
     * @param uid UID whose setting is to get.
     * @param networkType The network type. For example, FunctionManager.NETWORK_TYPE_WIFI.
     * @return true indicates setting successfully.
     */
    public boolean getNetworkPolicy(int uid, int networkType) {
        return false;
    }
    
    /**
     * Get the wake lock time out.
     * 
     * @return the wake lock lock out value in seconds.
     */
    public int getLongWakeLockTime() {
        // Fixed value; setLongWakeLockTime does not change it.
        return 300; // Default value
    }
    
    /**
     * Set the wake lock time out.
     * 
     * @param seconds Wake lock time out in seconds.
     */
    public void setLongWakeLockTime(int seconds) {        
    }
    
    /**
     * Get UIDs who hold the long wake lock
     * 
     * @return UIDs of wake lock holders.
     */
    public int[] getLongWakeLockUids() {
        return null;
    }
    
    /**
     * Testing whether the password of Application lock had been set.
     * 
     * @return true if the application lock password had been set.
     */
    public boolean isApplicationLockPasswordSetted() {
        return false;
    }
    
    /**
     * Confirm whether the package name is in application lock list.
     * 
     * @param packageName Package name.
     * @return true if packageName in application lock list.
     */
    public boolean isPackageInApplicationLockList(String packageName) {
        return false;
    }
    
    /**
     * Get package names in application lock list
     * 
     * @return package names.
     */
    public String[] getPackagesInApplicationLockList() {
        return null; 
    }
    
    /**
     * Add a package to application lock list.
     * Add specified package name to application lock list. An application lock will be needed to start the package after pressing home button.
     * <note>The application lock service must be started.</note>
     * @param packageName The specified package name.
     * @return true indicates successfully added.
     */
    public boolean addToApplicationLockList(String packageName) {
        return false;
    }
    
    /**
     * Add a package list to application lock list.
     * Add specified package names to application lock list. An application lock will be needed to start the package after pressing home button.
     * <note>The application lock service must be started.</note>
     * @param packageList The specified package names.
     * @return true indicates successfully added.
     */
    public boolean addToApplicationLockList(String[] packageList) {
        return false;
    }
    
    /**
     * Remove a package from application lock list.
     * Remove a specified package from application lock list.
     * <note>The application lock service must be started.</note>
     * @param packageName The specified package name.
     * @return true indicates success.
     */
    public boolean removeFromApplicationLockList(String packageName) {
        return false;
    }
    
    /**
     * Remove a package list from application lock list.
     * Remove specified packages from application lock list.
     * <note>The application lock service must be started.</note>
     * @param packageList The specified package names.
     * @return true indicates success.
     */
    public boolean removeFromApplicationLockList(String[] packageList) {
        return false;
    }
    
    /**
     * Clear application lock list.
     * Clear the added packages in application lock list.
     * <note>The application lock service must be started.</note>
     */
    public void clearApplicationLockList() {
    }
    
    /**
     * Query whether the specified application(package name) had been unlocked.
     * 
     * @param packageName Package name of application.
     * @return true if the application is unlocked.
     */
    public boolean isApplicationUnlocked(String packageName) {
        return false;
    }
    
    /**
     * Set application locking state.
     * 
     * @param packageName Package name of unlocked application.
     * @param unlocked Locking state.
     */
    public void setApplicationLockState(String packageName, boolean unlocked) {
    }
    
    /**
     * Reset all applications locking state which means all applications will be locked. 
     */
    public void resetAllApplicationLockState() {
    }
    
    /**
     * Disable the physical button of the device, and enable it.
     * 
     * @param disabled true for disable, and false for enable.
     */
    public void setSideButtonDisabled(boolean disabled) {
        
    }
    
    /**
     * Testing whether the side button is disabled
     * 
     * @return true if the side button is disabled.
     */
    public boolean isSideButtonDisabled() {
        return false;
    }
    
    /**
     * Confirm whether the package name is in side button white list.
     * 
     * @param packageName Package name.
     * @return true if packageName in side button white list.
     */
    boolean isPackageInSideButtonWhiteList(String packageName) {
        return false;
    }
    
    /**
     * Get package names in side button white list
     * 
     * @return package names.
     */
    public String[] getPackagesInSideButtonWhiteList() {
        return null;
    }
    
    /**
     * Add a package to side button white list.
     * Add specified package name to side button white list. Application developers are able to respond on side button events in the white list.
     * <note>The button enabling service must be started.</note>
     * @param packageName The specified package name.
     * @return true indicates successfully added.
     */
    public boolean addToSideButtonWhiteList(String packageName) {
        return false;
    }
    
    /**
     * Add a package list to side button white list.
     * Add specified package names to side button white list. Application developers are able to respond on side button events in the white list.
     * <note>The button enabling service must be started.</note>
     * @param packageList The specified package names.
     * @return true indicates successfully added.
     */
    public boolean addToSideButtonWhiteList(String[] packageList) {
        return false;
    }
    
    /**
     * Remove a package from side button white list.
     * Remove a specified package from side button white list.
     * <note>The button enabling service must be started.</note>
     * @param packageName The specified package name.
     * @return true indicates success.
     */
    public boolean removeFromSideButtonWhiteList(String packageName) {
        return false;
    }
    
    /**
     * Remove a package name list from side button white list.
     * Remove a specified package name list from side button white list.
     * <note>The button enabling service must be started.</note>
     * @param packageList The specified package name list.
     * @return true indicates success.
     */
    public boolean removeFromSideButtonWhiteList(String[] packageList) {
        return false;
    }
    
    /**
     * Clear button enabling list.
     * Clear the added packages in button enabling list.
     * <note>The button enabling service must be started.</note>
     * @return true indicates success.
     */
    public boolean clearSideButtonWhiteList() {
        return false;
    }
    
    /**
     * Get all added theme list.
     * @return All added theme list. 
     */
    public ThemeInfo[] getLocalThemeList(){
        return null;
    }
    
    /**
     * Add a theme to theme list.
     * @param file The theme file path in local storage.
     * @return true indicates success.
     */
    public boolean addToLocalThemeList(String file){
        return false;
    }
    
    /**
     * Remove a theme from theme list.
     * 
     * @param title The title of theme which will be removed.
     * @param version The version of theme which will be removed.
     * @return true indicates success.
     */
    public boolean removeFromLocalThemeList(String title, String version){
        return false;
    }
    
    /**
     * Get the current theme in device.
     * 
     * @return The current theme in device. return null if no theme setted.
     */
    public ThemeInfo getCurrentTheme(){
        return null;
    }
    
    /**
     * Set a theme into device.
     * 
     * @param info The theme info.
     * @return true indicates success.
     */
    public boolean setCurrentTheme(ThemeInfo info){
        return false;
    }
    
    /**
     * Clear the themes in device.
     * 
     * @return true indicates success.
     */
    public boolean clearCurrentTheme(){
        return false;
    }
    
    /**
     * Completely delete the file
     * 
     * @param filePath: Delete the deleted file route name
     * 
     * @return if deleting this file is successful, it is true; otherwise it is false
     */
    public boolean deleteFileFullly(String filePath){
        return false;
    }
    
    /**
     * Fully delete the directory (with all files and sub-directories in it)
     * 
     * @param directory: Delete the deleted file directory name
     * 
     * @return if deleting this directory is successful, it is true; otherwise it is false
     */
    public boolean deleteDirectoryFully(String directory){
        return false;
    }
}
