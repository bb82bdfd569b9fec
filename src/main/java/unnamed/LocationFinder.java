/*
 * locate takes one of two paths. If GeocoderFactory returns a geocoder, it is started with a (0,0)
 * placeholder and this object as its callback. Otherwise requestLocation reads the last known GPS
 * and network fixes and keeps the better one. It registers locationListener for fresh updates when
 * a cached fix is missing, stale or from the network. Every accepted fix updates the shared
 * currentLocation, is stored in lastLocation, starts reverseGeocode and is passed to
 * onLocationFound. The address arrives later, asynchronously, through onAddressFound.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.brinedor.geocoderlib.enums.GeocodingStatus;
import com.brinedor.geocoderlib.enums.LocationType;
import com.calmedex.application.CalmedexApplication;

import java.util.Date;
import java.util.Locale;

/**
 * Gets the device position once. It uses the geocoder from GeocoderFactory when one is available
 * and LocationManager otherwise. It writes CalmedexApplication.currentLocation and reports
 * coordinates, then addresses, through LocationCallback.
 */
public class LocationFinder implements ComposeCallback{
	
	
	private GeoLocation lastLocation;
	private LocationManager locationManager;
	private LocationCallback listener;
	private String tag = "LocationManager";
	/**
	 * Stays null until locate runs; a null result from the factory selects the LocationManager
	 * path.
	 */
	LocationGeocoder geocoder = null;
	
	public interface LocationCallback {
		void onLocationFound(GeoLocation loc);
		void onAddressFound(GeocoderItem address);
	}
	public LocationFinder(LocationCallback listener) {
		this.listener = listener;
	}
	
	public void locate(){
		geocoder = GeocoderFactory.create(this);
		if (geocoder != null) {
			// The (0,0) position with LocationType.NONE acts as a starting value, not a real fix.
			geocoder.start(CalmedexApplication.appContext,new GeoLocation(0.0, 0.0,  LocationType.NONE,null)); 
		}else {
			requestLocation();
		}
		
	}

	/** Removes the update requests locate made, e.g. when the screen that asked goes away. */
	public void stop() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	
	private void requestLocation() {
		
		Log.v("ObroRaApplication","ObroRaApplication"+" : requestLocation");
		// The manager is fetched once and reused by later calls and by stop.
		if (locationManager == null) {
			locationManager = (LocationManager) CalmedexApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
		}
		// Clears registrations left from an earlier call, so repeated requests do not stack
		// listeners.
		if(locationListener != null){
			locationManager.removeUpdates(locationListener);
		}
		
		
		// Besides returning a cached fix, each call may register locationListener with that
		// provider.
		Location gpslocation = getProviderLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = getProviderLocation(LocationManager.NETWORK_PROVIDER);
		if (gpslocation != null && networkLocation != null) {
			// The GPS fix is passed as the candidate and the network fix as the current best. The
			// network fix is kept unless the GPS fix wins on time or accuracy.
			Location location = pickBetterLocation(gpslocation, networkLocation);
			CalmedexApplication.currentLocation.setLatitude(location.getLatitude());
			CalmedexApplication.currentLocation.setLongitude(location.getLongitude());
			GeoLocation geoLocation = new GeoLocation();
			geoLocation.setLatitude(location.getLatitude());
			geoLocation.setLongitude(location.getLongitude());
			// The address lookup starts before the callback is told the coordinates.
			// onAddressFound can therefore arrive before or after onLocationFound returns,
			// depending on the geocoder.
			reverseGeocode(geoLocation);
			lastLocation = geoLocation;
			if (listener != null) {
		        listener.onLocationFound(geoLocation);
			}
		}else if (gpslocation != null) {
			CalmedexApplication.currentLocation.setLatitude(gpslocation.getLatitude());
			CalmedexApplication.currentLocation.setLongitude(gpslocation.getLongitude());
			GeoLocation geoLocation = new GeoLocation();
			geoLocation.setLatitude(gpslocation.getLatitude());
			geoLocation.setLongitude(gpslocation.getLongitude());
			reverseGeocode(geoLocation);
			lastLocation = geoLocation;
			 if (listener != null) {
		           listener.onLocationFound(geoLocation);
			}
		}else if (networkLocation != null) {
			CalmedexApplication.currentLocation.setLatitude(networkLocation.getLatitude());
			CalmedexApplication.currentLocation.setLongitude(networkLocation.getLongitude());
			GeoLocation geoLocation = new GeoLocation();
			geoLocation.setLatitude(networkLocation.getLatitude());
			geoLocation.setLongitude(networkLocation.getLongitude());
			reverseGeocode(geoLocation);
			lastLocation = geoLocation;
			if (listener != null) {
		        listener.onLocationFound(geoLocation);
			}
		}
		
		
	}
	
	
	/**
	 * One shared listener serves both providers. The first fix from either provider removes all
	 * its registrations, which makes it one-shot.
	 */
	public final LocationListener locationListener = new LocationListener() {
		 
		   public void onLocationChanged(Location location) {
			   Log.v("ObroRaApplication","ObroRaApplication"+" : onLocationChanged");
		       if (location != null) {
		    	   CalmedexApplication.currentLocation.setLatitude(location.getLatitude());
		    	   CalmedexApplication.currentLocation.setLongitude(location.getLongitude());
		    	   
		    	   // This flag is set only here, not when a cached fix is used in requestLocation.
		    	   CalmedexApplication.locationReceived = true;

		    	   GeoLocation geoLocation = new GeoLocation();
		    	   geoLocation.setLatitude(location.getLatitude());
		    	   geoLocation.setLongitude(location.getLongitude());
		    	   reverseGeocode(geoLocation);
		    	   lastLocation = geoLocation;

		    	   if (listener != null) {
		    		   listener.onLocationFound(geoLocation);
		    	   }
		       }

		       // Unregisters even for a null location, so no later updates arrive.
		       locationManager.removeUpdates(locationListener);
		   }
		   public void onProviderDisabled(String provider) {
			   Log.v("ObroRaApplication","ObroRaApplication"+" : onProviderDisabled");
		       /* this is called if/when the GPS or network is disabled in settings */
		   }
		   public void onProviderEnabled(String provider) {
			   Log.v("ObroRaApplication","ObroRaApplication"+" : onProviderEnabled");
		   }
		   public void onStatusChanged(String provider, int status, Bundle extras) {
		   }
		 };
		 
		 /**
		  * Returns null if the provider is disabled or no cached fix exists. Any Exception or
		  * Error thrown by the manager is caught, and the value gathered so far is returned.
		  */
		 private Location getProviderLocation(String locationProvider) {
			 Location location = null;
	        try {
	            if (locationManager.isProviderEnabled(locationProvider)) {
	                Log.v(tag, tag + " : requestLocationUpdates");
	                location = locationManager.getLastKnownLocation(locationProvider);
	                    if( location != null ){
	                    	
		                    if(locationProvider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)){
		                    	// A cached GPS fix older than 72 hours triggers a fresh request
		                    	final boolean gpstimeout = (new Date(System.currentTimeMillis())).getTime() - location.getTime() > 1000 * 60 * 60 * 72;
		                    	// A GPS fix younger than 72 hours is returned without registering
		                    	// for updates. A network fix always registers, as the else branch
		                    	// shows.
		                    	if (gpstimeout) {
		                    		 // Updates come at most every 10000 ms and only after a move
		                    		 // of 10 m or more.
		                    		 locationManager.requestLocationUpdates(locationProvider, 10000, 10, locationListener);
								}
		                    }else {
		                    	 locationManager.requestLocationUpdates(locationProvider, 10000, 10, locationListener);
		                    }
	                    	
	                    }else {
	                    	locationManager.requestLocationUpdates(locationProvider, 10000, 10, locationListener);
						}
	                    
	            }
	        } catch (Exception e) {
	        } catch (Error e) {
	        	
	        }
	        return location;
		 }
		 
		 private static final int TWO_MINUTES = 1000 * 60 * 2;

		 /** Returns the better of two Location readings
		   * @param location  The new Location that you want to evaluate
		   * @param currentBestLocation  The current Location fix, to which you want to compare the new one
		   */
		 protected Location pickBetterLocation(Location location, Location currentBestLocation) {

		     // An example trace: a candidate 3 minutes newer wins outright, and one 3 minutes
		     // older loses. Within two minutes, smaller accuracy values (metres) win. A new fix at
		     // 20 m against a current one at 50 m gives a delta of -30, so the new fix wins. A fix
		     // 30 s newer but 250 m worse, from the same provider, loses, because 250 is over 200.
		     if (currentBestLocation == null) {
		         // No current fix: use the new location
		         currentBestLocation = location;
		     }else {
		    	// Check whether the new location fix is newer or older
			     long timeDelta = location.getTime() - currentBestLocation.getTime();
			     boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			     boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			     boolean isNewer = timeDelta > 0;

			     // Use the new location if it is more than two minutes newer
			     if (isSignificantlyNewer) {
			        currentBestLocation = location;
			     // Keep the current fix if the new location is more than two minutes older
			     } else if (isSignificantlyOlder) {
			    	 currentBestLocation = currentBestLocation;
			     }else {
			    	    // Check whether the new location fix is more or less accurate
					     int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
					     boolean isLessAccurate = accuracyDelta > 0;
					     boolean isMoreAccurate = accuracyDelta < 0;
					     boolean isSignificantlyLessAccurate = accuracyDelta > 200;

					     // Check if the old and new location are from the same provider
					     boolean isFromSameProvider = isSameProvider(location.getProvider(),
					             currentBestLocation.getProvider());

					     // Determine location quality using a combination of timeliness and accuracy
					     if (isMoreAccurate) {
					    	 currentBestLocation = location;
					     } else if (isNewer && !isLessAccurate) {
					    	 currentBestLocation = location;
					     } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					    	 currentBestLocation = location;
					     }else {
					    	 currentBestLocation = currentBestLocation;
					     }
			     }
		     }
		     

		     return currentBestLocation;
		 }

		 /** Checks whether two providers are the same */
		 private boolean isSameProvider(String provider1, String provider2) {
		     // Two null providers count as the same; a null and a non-null provider do not.
		     if (provider1 == null) {
		       return provider2 == null;
		     }
		     return provider1.equals(provider2);
		 }
		 
		 
		 private void reverseGeocode(GeoLocation loc) {
		        
				// A new geocoder is built for every lookup. Failure, zero-result and status
				// callbacks only log. The three listed statuses are also sent as analytics events.
				Geocoder reverseGeocoder = new Geocoder(CalmedexApplication.appContext, new GeocodingCallback() {
					@Override
					public void onConnectionFailed() {
						Log.v(tag, tag + " onConnectionFailed");
					}
					@Override
					public void onAddressZeroResult() {
						Log.v(tag, tag + " onAddressZeroResult");
					}
					@Override
					public void onAddressGotStatus(GeocodingStatus status) {
						Log.v(tag, tag + " onAddressGotStatus");
						if (status == GeocodingStatus.OVER_QUERY_LIMIT) {
							FlurryAgent.logEvent("requestLocationByGeometry_OVER_QUERY_LIMIT");
						}
						if (status == GeocodingStatus.INVALID_REQUEST) {
							FlurryAgent.logEvent("requestLocationByGeometry_INVALID_REQUEST");
						}
						if (status == GeocodingStatus.REQUEST_DENIED) {
							FlurryAgent.logEvent("requestLocationByGeometry_REQUEST_DENIED");
						}
					}
					@Override
					public void onRawResponse(String response) {
						
					}
					@Override
					public void onAddressGotResult(GeocoderItem address) {
						Log.v(tag, tag + " onAddressGotResult");
						// Null results are dropped, so onAddressFound never receives null.
						if (address != null) {
							if (listener != null) {
								listener.onAddressFound(address);
							}
						}
					}
				});
				
		        GeocodeOptions option = new GeocodeOptions();
		        // Language and country are read only for the log line. The options carry just the
		        // API key.
		        Locale locale = Locale.getDefault();
				String langcode = locale.getLanguage();
			    String countryCode = locale.getCountry();
			    Log.v(tag, tag + "langcode:" + langcode + " countryCode:" + countryCode);
				option.setApiKey(ApiKeyProvider.getApiKey());
				reverseGeocoder.setOptions(option);
				reverseGeocoder.requestAddress(loc.getLatitude(), loc.getLongitude());
		 }
}
