package com.midevan.community.util;

import android.util.Log;

import com.midevan.community.model.Reply;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Make a Bean from a JSONObject by calling Setters for which the json object has field values.
 * 
 * E.g. The fields of your json object must match with your Setter methods: 
 * 
 * public void setAdvertId(String: advertId) --> {"advert_id": "123"}
 * 
 */
public class JsonBeanUtils {
	
	private static final String TAG = "JsonBeanUtils";
	
	/** Make a bean object of type clazz and call setter for each json field. */
	public static Object convertJSONObjectToBean(JSONObject json, Class clazz) {
		Object obj = null;
		try {
			obj = clazz.newInstance(); 
			
			Method[] allMethods = clazz.getDeclaredMethods();
			
			if (clazz.getSuperclass() != null && !clazz.getSuperclass().getName().equals("Object")) {				
				Method[] superclassMethods = clazz.getSuperclass().getDeclaredMethods();
				allMethods = combineMethods(allMethods, superclassMethods); // allMethods + superclassMethods
			}
	
			for(Method m : allMethods) {
				if (m.getName().startsWith("set")) {
					try {
						// A method named exactly "set" throws here and is skipped by the catch
						// below.
						String fieldName = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4); // e.g. 'setFirstName' --> 'firstName'
						String jsonFieldName = convertCamelCaseToUnderscore(fieldName); // e.g. firstName --> first_name
						// Absent keys and JSON null leave the bean's default value.
						if (json.has(jsonFieldName) && !json.isNull(jsonFieldName)) {						
							Object fieldValue = json.get(jsonFieldName);

							String methodParameterType = m.getParameterTypes()[0].getName();
							String fieldValueType = fieldValue.getClass().getName();
							
							if (methodParameterType.equals("java.util.Date") && fieldValueType.equals("java.lang.String")) {
								// An unparseable string makes convertStringToDate return null,
								// which is then set.
								Date fieldAsDate = convertStringToDate(fieldValue.toString());
								m.invoke(obj, fieldAsDate);
							} else if (methodParameterType.equals("java.util.List") && fieldValueType.equals("org.json.JSONArray")) {
								// List to List
								JSONArray fieldValueJSONArray = (JSONArray)fieldValue;
								// Only this field takes Integer elements. Other lists cast each
								// element to String, so a numeric element aborts that setter.
								if (fieldName.equals("legacyGroupIds")) {
									List<Integer> fieldAsList = new ArrayList<Integer>();
									for (int i=0; i<fieldValueJSONArray.length(); i++) {
										fieldAsList.add((Integer) fieldValueJSONArray.get(i));
									}
									m.invoke(obj, fieldAsList);
								} else {
									List<String> fieldAsList = new ArrayList<String>();
									for (int i=0; i<fieldValueJSONArray.length(); i++) {
										fieldAsList.add((String) fieldValueJSONArray.get(i));
									}
									m.invoke(obj, fieldAsList);
								}
							} else if (methodParameterType.equals("com.midevan.community.model.Reply") && fieldValueType.equals("org.json.JSONObject")) {
								JSONObject jsonObject = (JSONObject) fieldValue;
								// Without a nested "reply" key, the setter is not called.
								if (jsonObject.has("reply")) {
									m.invoke(obj, convertJSONObjectToBean((JSONObject)jsonObject.get("reply"), Reply.class));
								} 
							} else if (methodParameterType.equals("float") && fieldValueType.equals("java.lang.Double")) {
								m.invoke(obj, ((Double)fieldValue).floatValue());
							} else {
								// Method.invoke unboxes and widens, so an Integer reaches a long
								// setter. A mismatch throws and that field is skipped.
								m.invoke(obj, fieldValue);
							}
						}
					} catch (Throwable e) {
						// ignore setters that cannot take the json value, e.g. argument type mismatch
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			obj = null;
		}

		return obj;
	}
	
	/** e.g. "userName" --> "user_name" **/
	public static String convertCamelCaseToUnderscore(String camelCase) {
		StringBuffer underscored = new StringBuffer();
		for ( int i = 0; i < camelCase.length(); i++ ) {
		  if ( Character.isUpperCase( camelCase.charAt( i ) ) ) {
			  underscored.append( "_" );
			  underscored.append( Character.toLowerCase( camelCase.charAt( i ) ) );
		  } else {
			  underscored.append( camelCase.charAt( i ) );
		  }
		}
		return underscored.toString();
	}
	
	/** Combine two arrays **/
	protected static Method[] combineMethods(Method[] firstMethods, Method[] secondMethods) {
		List<Method> listMethods = new ArrayList<Method>();
		Collections.addAll(listMethods, firstMethods);
		Collections.addAll(listMethods, secondMethods);
		// Get the combined Method[] returned:
		return listMethods.toArray(new Method[listMethods.size()]);
	}


	protected static Date convertStringToDate(String dateString) {
		Date date = null;
		try {
			// Expects no zone suffix and reads the time as UTC. A new formatter is built per call,
			// since SimpleDateFormat is not thread-safe.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			date = simpleDateFormat.parse(dateString);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return date;
	}
	
	public static boolean hasNotNull(JSONObject aJSONObject, String key) throws JSONException {
		return aJSONObject.has(key) && aJSONObject.get(key) != JSONObject.NULL;
	}

	/** Construct an Object from the JSON object, found at the key derived from the class name. E.g. {"user": {"id": 8819, "name": "zorro"} } */
	public static Object parseObject(JSONObject jsonObj, Class<?> classOfObject) throws Exception {
		Object obj = parseObject(jsonObj, classOfObject, null, null);
    	return obj;
	}
        
	/** Construct a List of Object instances from the JSON array, each found at containedInJsonKey. E.g. [{"user": {"id": 8819, "name": "zorro"}}, ] */
	public static List parseList(JSONArray jsonArray, Class<?> classOfObject, String containedInJsonKey, String wrapperKey) throws Exception {
    	List list = new ArrayList();
    	for (int i=0; i<jsonArray.length(); i++) {
    		JSONObject jsonObj = jsonArray.getJSONObject(i);
    		Object obj = JsonBeanUtils.parseObject(jsonObj, classOfObject, containedInJsonKey, wrapperKey);
    		list.add(obj);
        }
    	
    	return list;
    }

	/** Construct an Object from the JSON object, found at containedInJsonKey. E.g. {"user": {"id": 8819, "name": "zorro"} } */
	public static Object parseObject(JSONObject jsonObj, Class<?> classOfObject, String containedInJsonKey, String wrapperKey) throws Exception {
		// Example: class "ForumPost" becomes "_forum_post", then the leading underscore is
		// dropped, giving "forum_post".
		if (containedInJsonKey == null) {
			// assume name matches json key:
			containedInJsonKey = JsonBeanUtils.convertCamelCaseToUnderscore(classOfObject.getSimpleName());
			if (containedInJsonKey.startsWith("_")) {
				containedInJsonKey = containedInJsonKey.substring(1);
			}
		}
		// When the key is absent, the given object itself is parsed.
		if (containedInJsonKey != null && jsonObj.has(containedInJsonKey)) {
			jsonObj = jsonObj.getJSONObject(containedInJsonKey);
		}
		
		Object obj = null;
		try {
			if (wrapperKey != null && jsonObj.has(wrapperKey)) {
				jsonObj = jsonObj.getJSONObject(wrapperKey);

				// Looks up a public static fromJSONObject. The class passed as receiver is ignored
				// for a static call.
				Method method = classOfObject.getMethod("fromJSONObject", JSONObject.class, String.class);
            	obj = method.invoke( classOfObject, jsonObj, containedInJsonKey );	
			} else {
            		Method method = classOfObject.getMethod("fromJSONObject", JSONObject.class);
                	obj = method.invoke( classOfObject, jsonObj );
            }
		} catch (NoSuchMethodException zException) {
			// Fall back to reflection :-(
			obj = JsonBeanUtils.convertJSONObjectToBean(jsonObj, classOfObject);
		} catch (InvocationTargetException zException) {
			// Only the cause's toString is kept, and its stack trace is lost.
			String message = "" + zException.getTargetException();
			throw new Exception(message);
		}
    	
    	return obj;
    }

}
