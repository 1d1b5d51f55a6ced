package com.galteren.android.core.ga.util;

import android.content.Context;
import android.util.Log;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.JsonUtil;
import com.galteren.android.core.util.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that keeps session dimension values and pending speed measurements.
 * Measurements are reported to the log only.
 */
public class EcGaManager {
	private static EcGaManager instance = null;

	private static final String TAG = "GoogleAnalyticsService";

	private static String trackingID = null;

    private static Context context = null;	

    private static final int CUSTOM_DIMENSION_INDEX_ACCOUNT_ID      = 1;
	private static final int CUSTOM_DIMENSION_INDEX_ROLETYPE_ID     = 2;
	private static final int CUSTOM_DIMENSION_INDEX_ARRIVAL_ID      = 3;
	
	private String accountId = null;
    private String roleTypeIds = null;
	private String arrivalId = null;
    private static List<EcGaSpeedTrackMeasurementMetric> speedTrackMetricList;

    private EcGaManager() {}

	public static EcGaManager getInstance() {
		if(instance == null) {
			instance = new EcGaManager();
		}
		return instance;
	}  
	
	/**
	 * init must be called before startSpeedGaTrackingEvent or any stopSpeedGaTrackingEvent,
	 * because the measurement list is created here. Only cancelSpeedGaTrackingEvent checks for
	 * null. Calling init again discards all pending measurements.
	 */
	public void init(final Context ctx, final String _trackingID) {
		context = ctx;
		trackingID = _trackingID;
        initGA();
        initTracker();
        
        speedTrackMetricList = new ArrayList<EcGaSpeedTrackMeasurementMetric>();

		Log.e("GA trackingID: ", trackingID);
	}

	private void initGA() {
    }

    private boolean isGAInitialized() {
        return true;
    }

    private static void initTracker() {
    }
	
    public String getNetworkType() {
        return NetworkHelper.getConnectivityType(context);
    }
    
	public void sendGaEvent(String screenName, String eventCategory, String eventAction, String eventLabel, long eventValue){
	}
    
    /**
     * Starts a new session without custom dimension values and logs it.
     */
    public void startNewSession() {
    	// The stored dimensions are cleared, then the cleared values are logged.
    	startNewSession(null, null, null);
        LogStartNewSession(null, null, null);
    }
    
    /**
     * Stores the custom dimension values used for EC GA session tracking.
     * @param accountId
     * @param roleTypeIds
     * @param arrivalId
     */
    public void startNewSession(String accountId, String roleTypeIds, String arrivalId) {
    	this.accountId = accountId;
    	this.roleTypeIds = roleTypeIds;
    	this.arrivalId = arrivalId;
    }

    /**
     * Responsible for EC GA speed tracking. This function is used to initialize speed measurement 
     * @param measurementName Name of measurement which need to be displayed into GA report
     * @param category GA Category
     * @param label GA Label
     */
    public void startSpeedGaTrackingEvent(String measurementName, String category, String label){
    	// The start time is wall-clock milliseconds. Starting the same name twice adds two
    	// entries, and each stop call ends the older one first.
    	EcGaSpeedTrackMeasurementMetric speedTrack = new EcGaSpeedTrackMeasurementMetric(
    										measurementName, 
    										category, 
    										label, 
    										System.currentTimeMillis());
    	
    	speedTrackMetricList.add(speedTrack);
    }
    
    /**
     * Responsible to stop speed tracking event and send information to GA
     * @param measurementName Name of measurement which need to be displayed into GA report
     * @param accountId Account id appended to the label
     */
    public synchronized void stopSpeedGaTrackingEvent(String measurementName, long accountId){
    	
        String eventLabel = null;

    	EcGaSpeedTrackMeasurementMetric speedTrackMetric = null;
    	for(int i=0; i<speedTrackMetricList.size();i++){
    		// Names are compared by reference with ==. The name passed here must be the same
    		// String object given at start, such as a shared constant or literal; an equal string
    		// built at runtime will not match.
    		if(speedTrackMetricList.get(i).getEventSpeedMeasurementName() == measurementName) {
    			speedTrackMetric = speedTrackMetricList.get(i);
    			break;
    		}
    	}
    	
    	if(speedTrackMetric != null) {
    		eventLabel = speedTrackMetric.getEventLabel()+" | "+"AccountID"+"="+accountId;
    	} else {
    		// An unknown name, or one already stopped or cancelled, does nothing.
    		return;
    	}
    	
    	sendSpeedTrackedEvent(speedTrackMetric, eventLabel);
    	
    }
    
    /**
     * Responsible to stop speed tracking event and send information to GA
     * @param measurementName Name of measurement which need to be displayed into GA report
     */
    public synchronized void stopSpeedGaTrackingEvent(String measurementName){
    	
        String eventLabel = null;

    	EcGaSpeedTrackMeasurementMetric speedTrackMetric = null;
    	
    	for(int i=0; i<speedTrackMetricList.size();i++){
    		if(speedTrackMetricList.get(i).getEventSpeedMeasurementName() == measurementName) {
    			speedTrackMetric = speedTrackMetricList.get(i);
    			break;
    		}
    	}
    	
    	if(speedTrackMetric != null) {
    		eventLabel = speedTrackMetric.getEventLabel();
    	} else {
    		return;
    	}
    	
    	sendSpeedTrackedEvent(speedTrackMetric, eventLabel);
    }
    
    /**
     * Responsible to stop speed tracking event and send information to GA
     * 
     * @param loginJson Get LoginJson from LoginRequest
     * @param measurementName Name of measurement which need to be displayed into GA report
     */
    public synchronized void stopSpeedGaTrackingEvent(JSONObject loginJson,String measurementName){
    	
        String eventLabel = null;

    	EcGaSpeedTrackMeasurementMetric speedTrackMetric = null;
    	for(int i=0; i<speedTrackMetricList.size();i++){
    		if(speedTrackMetricList.get(i).getEventSpeedMeasurementName() == measurementName) {
    			speedTrackMetric = speedTrackMetricList.get(i);
    			break;
    		}
    	}
    	
    	if(speedTrackMetric != null) {
    		try {
				// The account id is added only when the login JSON has an "account" object with a
				// numeric "accountID". For example, label "Login" with id 42 gives "Login |
				// AccountID=42". A missing or non-numeric id falls back to the plain label.
				JSONObject jsonObject = JsonUtil.optJsonObject(loginJson, "account", null);
				
				String accountIdLabel = null;
				if(jsonObject != null) {
					accountIdLabel = "AccountID"+"="+jsonObject.getLong("accountID");
					eventLabel = speedTrackMetric.getEventLabel()+" | "+accountIdLabel;
				} else {
					eventLabel = speedTrackMetric.getEventLabel();
				}
				
			} catch (JSONException e) {
				eventLabel = speedTrackMetric.getEventLabel();
			}
    	} else {
    		return;
    	}
    	
    	sendSpeedTrackedEvent(speedTrackMetric, eventLabel);
    	
    }
    
    /**
     * Responsible for error code if there is any
     * 
     * @param measurementName Name of measurement which need to be displayed into GA report
     * @param errorCode Error code appended to the label
     */
    public synchronized void stopSpeedGaTrackingEvent(String measurementName, EcException.Code errorCode){
    	
        String eventLabel = null;
        // A null code is reported as UNHANDLED. For example, "Load" with null gives "Load |
        // ErrorCode = UNHANDLED".
        String errorLabel = " | ErrorCode = "+((errorCode == null) ? EcException.Code.UNHANDLED.name() : errorCode.name());

    	EcGaSpeedTrackMeasurementMetric speedTrackMetric = null;
    	for(int i=0; i<speedTrackMetricList.size();i++){
    		if(speedTrackMetricList.get(i).getEventSpeedMeasurementName() == measurementName) {
    			speedTrackMetric = speedTrackMetricList.get(i);
    			break;
    		}
    	}
    	
    	if(speedTrackMetric != null) {
    		eventLabel = speedTrackMetric.getEventLabel()+errorLabel;
    	} else {
    		return;
    	}
    	
    	sendSpeedTrackedEvent(speedTrackMetric, eventLabel);
    	
    }
    
    /**
     * Logs the elapsed time of a speed measurement and removes it from the list
     * 
     * @param speedTrackMetric Need to send this speed track information help to calculate time spent
     * @param eventLabel Provided custom label for GA reporting
     */
    private void sendSpeedTrackedEvent(EcGaSpeedTrackMeasurementMetric speedTrackMetric, final String eventLabel){
    	// Elapsed wall-clock time in milliseconds. For example, a start at 1000 and a send at 3500
    	// gives 2500.
    	final long timelapsed = System.currentTimeMillis() - speedTrackMetric.getEventTimeStarted();

    	final String category = speedTrackMetric.getEventCategory();

		LogTimings(category, eventLabel, timelapsed);
    	
    	// Removing the entry means a second stop for the same start finds nothing.
    	speedTrackMetricList.remove(speedTrackMetric);
    }
    
    /**
     * Responsible for cancel speed measurement tracking
     * 
     * @param measurementName Name of measurement which need to be displayed into GA report
     */
    public synchronized void cancelSpeedGaTrackingEvent(String measurementName){
    	EcGaSpeedTrackMeasurementMetric speedTrackMetric = null;
    	
    	// Cancelling before init or with nothing pending is a no-op.
    	if(speedTrackMetricList == null || speedTrackMetricList.size() == 0)
    		return;
    	for(int i=0; speedTrackMetricList != null && i<speedTrackMetricList.size();i++){
    		if(speedTrackMetricList.get(i).getEventSpeedMeasurementName() == measurementName) {
    			speedTrackMetric = speedTrackMetricList.get(i);
    			break;
    		}
    	}
    	
    	// With no match the argument is null, and no null entries are ever added, so the list is
    	// left unchanged.
    	speedTrackMetricList.remove(speedTrackMetric);
    }
    
    private static void LogSendEvents(String screenName, String eventCategory, String eventAction, long eventValue){
    	Log.d(TAG, "Screen Name: "+screenName+" Category : " + eventCategory + " Action : " + eventAction + " Time : " + eventValue);
    }
    
    private static void LogStartNewSession(String accountId,String roleTypeIds,String arrivalId){
    	Log.d(TAG, "Account ID : "+accountId+" Roletype IDs : " + roleTypeIds + " Arrival ID: " + arrivalId);
    }
    
    private static void LogTimings(String eventCategory, String label, long eventValue){
    	Log.d(TAG, "Speed tracking sent.\nCategory : " + eventCategory + " Label : " + label + " Time : " + eventValue);
    }

    public String getEcGaOrientation(){
		if(Config.isOrientationPortrait(context)){
			return "Portrait";
		} else {
			return "Landscape";
		}
    }

    /* This member variable saves required dialog id for google analytics
     */
    public String ecGaDialogId;

    public String getEcGaDialogId() {
	    return ecGaDialogId;
    }

    public void setEcGaDialogId(String ecGaDialogId) {
	    this.ecGaDialogId = ecGaDialogId;
    }
	
    private static class EcGaSpeedTrackMeasurementMetric{
    	
    	private String eventSpeedMeasurementName = null;
    	private String eventCategory = null;
    	private String eventLabel = null;
    	private long timeStarted = 0;
    	
    	public EcGaSpeedTrackMeasurementMetric(String eventSpeedMeasurementName, String eventCategory, String eventLabel, long timeStarted){
    		super();
    		this.eventSpeedMeasurementName = eventSpeedMeasurementName;
    		this.eventCategory = eventCategory;
    		this.eventLabel = eventLabel;
    		this.timeStarted = timeStarted;
    	}
    	
    	
    	private String getEventSpeedMeasurementName() {
        	return eventSpeedMeasurementName;
        }

        private String getEventCategory() {
        	return eventCategory;
        }

        private String getEventLabel() {
        	return eventLabel;
        }
        
        private long getEventTimeStarted() {
        	return timeStarted;
        }
        
    }
}
