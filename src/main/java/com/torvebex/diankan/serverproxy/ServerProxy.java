/*
 * Acts as the app's single gateway to the backend and to a local SQLite store. Methods build JSON
 * request bodies, post them through HttpUtil to the endpoints in HttpConstants, and turn the JSON
 * replies into int codes or lists of string maps for the UI. Callback-based calls are made to look
 * synchronous by polling a shared Result holder every 100 ms and giving up after a fixed count,
 * returning -3, null or nothing. Message posting has two phases: the text fields are sent first,
 * then the new message's id is looked up and attached files are uploaded against it. Browsing
 * history and often-used locations live in the History and Location tables, which are opened once
 * when the singleton is first built, and several methods read the signed-in user from
 * DianKan.mUserInfo.
 */
package com.torvebex.diankan.serverproxy;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;
import android.util.Log;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.util.CommonUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtain instances only through getServerProxyInstance; the constructor is private and opens the
 * database as a side effect.
 */
public class ServerProxy {   
	
	/**
	 * Replaced on every getServerProxyInstance call, so file, broadcast and package-name
	 * operations use whichever Context was passed most recently, not necessarily the one that
	 * created the database.
	 */
	private static Context mContext;
	/**
	 * Opened once in the constructor and kept for the life of the singleton; all History and
	 * Location reads and writes go through it.
	 */
	private SQLiteDatabase mDb;  
	/**
	 * Created on the first getServerProxyInstance call and returned unchanged by every later call.
	 */
	private static ServerProxy mServerProxy;
	
	/**
	 * Runs createDB, which reads the static mContext, so the context must already be assigned when
	 * this constructor runs.
	 */
	private ServerProxy(){
		createDB();
	}
	
	public static ServerProxy getServerProxyInstance(Context context){
		// Assigned before the null check because createDB, run by the constructor, reads it; on
		// later calls this still overwrites the context used by the existing instance.
		mContext = context;
		
		if(mServerProxy==null){
			mServerProxy = new ServerProxy();
		}
		return mServerProxy;
	}
	
	/**
	 * Only the SQLiteDatabase returned by getWritableDatabase is kept; the helper object itself
	 * goes out of scope when this method returns.
	 */
	private void createDB(){
		Log.e("DatabaseHelper", "createDB....");
		MyDatabaseHelper databaseHelper = new MyDatabaseHelper(mContext);
		mDb = databaseHelper.getWritableDatabase();
		
	}
	
	/**
	 * Plain URLConnection POST that writes param unchanged as the body and returns the response
	 * lines joined with no separator, because readLine drops line endings: a two-line reply "a"
	 * and "b" yields "ab". Any exception is printed and whatever was read so far is returned,
	 * which is "" when the failure happens before any line is read.
	 */
	public static String sendPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            System.out.println("发送 POST 请求出现异常！"+e);
            e.printStackTrace();
        }
        finally{
            // Both streams are closed in finally, so they are released on the exception path as
            // well; an IOException raised while closing is only printed and does not change the
            // returned result.
            try{
                if(out!=null){
                    out.close();
                }
                if(in!=null){
                    in.close();
                }
            }
            catch(IOException ex){
                ex.printStackTrace();
            }
        }
        return result;
    }
	/**
	 * Posts param as the raw request entity and returns the whole response body as a string.
	 * Unlike the other request helpers, it passes its JSON, protocol and IO exceptions on to the
	 * caller instead of catching them.
	 */
	private String requestServer(String url,String param) throws JSONException, ClientProtocolException, IOException{
		
		// permitAll lifts StrictMode's checks, including the network-on-main-thread check, for the
		// calling thread. The policy stays in force on that thread after this method returns.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
   	 	
		HttpPost request = new HttpPost(url);
	     StringEntity se = new StringEntity(param);
	     request.setEntity(se);
	     // A new DefaultHttpClient is built for each call, with default parameters rather than the
	     // timeouts that getHttpClient sets.
	     HttpResponse httpResponse = new DefaultHttpClient().execute(request);
	     return EntityUtils.toString(httpResponse.getEntity());
	}
	
	 //建立HTTP连接的客户端
		private HttpClient getHttpClient() {
			
			// Builds a client with a 1000 ms connect timeout and a 5000 ms socket read timeout;
			// each call returns a new client instance.
			BasicHttpParams httpParams = new BasicHttpParams();
			//连接超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 1000 );
			//请求超时
			HttpConnectionParams.setSoTimeout(httpParams, 5000 );
			//创建连接建立客户端
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			
	        return httpclient;
		}
		
/*******************************user info*******************************************/
	//注册
	public int register(String nameID,String pwd) {	
		// Registers nameID with pwd and returns the server's "code" field. It returns -1 when the
		// reply cannot be parsed or has no integer code, and -3 when no reply arrives within about
		// one second.
		JSONObject registerInfo = new JSONObject();
		try {				
			registerInfo.put("userID", nameID);
			registerInfo.put("pwd", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}				
			
			// Holder shared between the callback and this thread: the callback stores the body and
			// sets isGet, and the loop below polls that flag.
			final Result result = new Result();			
			HttpUtil.doPostJson(HttpConstants.HTTP_REGISTER,registerInfo.toString(), new ResultCallback(){				
				@Override
				public void getReslt(String res) {
					result.result = res;
					result.isGet = true;					
				}
			});
			
			// Polls every 100 ms and returns -3 after the 10th sleep without a reply, about one
			// second in. A reply that arrives later is stored in a Result that nothing reads any
			// more.
			int time  =0;
			while(result.isGet==false){
				time ++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(result.isGet==false&&time==10){
					return -3;
				}
			}
			
			int code = -1;
				try {
					// A body that is not a JSON object, or one without an integer code, throws
					// JSONException here and leaves code at -1.
					JSONObject jsonobj = new JSONObject(result.result);
					code = jsonobj.getInt("code");
				} catch (JSONException e) {					
					e.printStackTrace();
				}			
			return code;
	}
	
	//登录
		public int login(String nameID,String pwd) {
				JSONObject loginInfo = new JSONObject();		
				try {
					loginInfo.put("userID", nameID);
					loginInfo.put("pwd", pwd);			
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String result = HttpUtil.doPostJson(HttpConstants.HTTP_LOGIN, loginInfo.toString());
				
				Log.e("diankan", "login result is "+result);
				
				int code = -1;
					try {
						JSONObject jsonobj = new JSONObject(result);
						code = jsonobj.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}			
				return code;
		}
		
		/**
		 * Writes data to a file in the app's private files directory, replacing any existing file
		 * of that name because MODE_PRIVATE does not append. Errors are logged and swallowed, so
		 * callers carry on even when the write failed.
		 */
		public void writeFileData(String fileName,byte[] data){  
	        try{  
	            FileOutputStream fout= mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
	            fout.write(data);  
	            fout.close();  
	        }  
	        catch(Exception e){  
	        	Log.e(DianKan.TAG, "file write error.");
	            e.printStackTrace();  
	        }
	    } 
		
		/**
		 * Saves the image as nameID plus ".jpg" in the private files directory, then uploads that
		 * path with nameID as the extra parameter. The callback ignores the reply and this method
		 * does not wait for it.
		 */
		public void uploadHeadPicFile(String nameID,byte[] data){
			String fileName = nameID+".jpg";
			writeFileData(fileName,data);
		    // getFilesDir() is the directory that openFileOutput writes into, so this path points
		    // at the file that writeFileData has just written.
		    HttpUtil.uploadRecourse(HttpConstants.HTTP_UPLOAD_HEAD_PIC_FILE,mContext.getFilesDir()+"/"+fileName,nameID, new ResultCallback(){				
				@Override
				public void getReslt(String result) {
					
				}
			});
		}
		
		/**
		 * Mutable reply holder written by a ResultCallback and polled by the calling method; isGet
		 * starts false and becomes true once the callback has run.
		 */
		class Result{
			boolean isGet;
			String result;
		}
		
		
		/**
		 * Stages the bytes in a private file named from the current millisecond time plus nameID:
		 * a time of 1234 and user "u1" give "1234u1.diankan". It then uploads that file as the
		 * given field of message msgid and waits up to about one second for the reply. nameID is
		 * used only in the file name.
		 */
		public void uploadMessageFile(String nameID,String field,String msgid,byte[] data){
			String fileName = System.currentTimeMillis()+nameID+".diankan";
			writeFileData(fileName,data);
			final Result result = new Result();
		    HttpUtil.uploadMessageRecourse(HttpConstants.HTTP_UPLOAD_MESSAGE_FILE,mContext.getFilesDir()+"/"+fileName,field,msgid, new ResultCallback(){				
				@Override
				public void getReslt(String res) {
					result.result = res;
					result.isGet = true;
					Log.e("testapp","upload pic file the result is "+res);
					Intent i = new Intent();
					// A broadcast is sent for every reply. The "result" extra is added only when
					// the reply is exactly "ERROR", so a broadcast without the extra means the
					// reply was anything else.
					i.setAction("com.torvebex.diankan.action.UPLOAD_FILE_RESULT");
					if("ERROR".equals(res)){
						i.putExtra("result", "pic_failed");						
					}
					mContext.sendBroadcast(i);
				}
			});
		    // Uses the same 100 ms polling with a cap of 10 as the request methods, but simply
		    // returns on timeout. The broadcast still fires if the reply comes later, because the
		    // callback does not depend on this loop.
		    int time=0;
			while(result.isGet==false){
				time ++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(result.isGet==false&&time==10){
					return;
				}
			}
		}
		
		/**
		 * Uploads an existing file by path instead of staging bytes. sendRequst uses this overload
		 * for audio, whose value is already a path string, and uses the byte[] overload for
		 * pictures.
		 */
		public void uploadMessageFile(String nameID,String field,String msgid,String fileName){
			final Result result = new Result();
		    HttpUtil.uploadMessageRecourse(HttpConstants.HTTP_UPLOAD_MESSAGE_FILE,fileName,field,msgid, new ResultCallback(){				
				@Override
				public void getReslt(String res) {
					result.result = res;
					result.isGet = true;
					Log.e("testapp","upload audio file the result is " + res);
					Intent i = new Intent();
					i.setAction("com.torvebex.diankan.action.UPLOAD_FILE_RESULT");
					if("ERROR".equals(res)){
						i.putExtra("result", "audio_failed");						
					}
					mContext.sendBroadcast(i);					
				}
			});
		    int time=0;
			while(result.isGet==false){
				time ++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(result.isGet==false&&time==10){
					return;
				}
			}
		}
		
		/**
		 * Mutates the caller's map: it adds userID and, when headpic is present, uploads it and
		 * then removes it. Returns the server code, -1 on a parse failure, or -3 after about one
		 * second without a reply.
		 */
		public int updateUserInfo(String nameID, JSONObject map) {	
			JSONObject userInfo = new JSONObject();				
			int code = -1;
			try {
				map.put("userID", nameID);
				if(map.has("headpic")){
					// headpic must hold a byte[]; any other type throws ClassCastException, which
					// the JSONException catch below does not handle.
					uploadHeadPicFile(nameID,(byte[])map.get("headpic"));
					// Removed after the upload call so that the image bytes are not placed in the
					// userMap sent in the JSON body.
					map.remove("headpic");
				}
				userInfo.put("userMap",map);
				
				final Result result = new Result();			
				HttpUtil.doPostJson(HttpConstants.HTTP_UPDATE_USERINFO,userInfo.toString(), new ResultCallback(){				
					@Override
					public void getReslt(String res) {
						result.result = res;
						result.isGet = true;					
					}
				});
				
				int time  =0;
				while(result.isGet==false){
					time ++;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}							
					if(result.isGet==false&&time==10){
						return -3;
					}
				}
				
				
					try {
						JSONObject jsonobj = new JSONObject(result.result);
						code = jsonobj.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}			
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return code;		
		}
		
		/**
		 * Sends userID and pwd to the delete endpoint using the same callback-and-poll pattern as
		 * register, giving the server code, -1, or -3 on timeout.
		 */
		public int deleteUserInfo(String nameID, String pwd) {		
			JSONObject deleteInfo = new JSONObject();
			try {				
				deleteInfo.put("userID", nameID);
				deleteInfo.put("pwd", pwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}				
				
				final Result result = new Result();			
				HttpUtil.doPostJson(HttpConstants.HTTP_DELETE_USER,deleteInfo.toString(), new ResultCallback(){				
					@Override
					public void getReslt(String res) {
						result.result = res;
						result.isGet = true;					
					}
				});
				
				int time  =0;
				while(result.isGet==false){
					time ++;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(result.isGet==false&&time==10){
						return -3;
					}
				}
				
				int code = -1;
					try {
						JSONObject jsonobj = new JSONObject(result.result);
						code = jsonobj.getInt("code");
					} catch (JSONException e) {					
						e.printStackTrace();
					}			
				return code;
		}
		
		/**
		 * Fetches one user's profile into a flat map. The literal text "null", not a null
		 * reference, short-circuits to an empty map. With mode 0 it also makes sure the head
		 * picture is cached locally and adds its bytes under "headpic"; any other mode, such as
		 * the 1 used by the getData methods, only adds the download URL under "headpicurl".
		 */
		public Map<String,Object> getUserInfo(String nameID,int mode) {
			JSONObject userInfo = new JSONObject();				
			Map<String, Object> newMap = new HashMap<String, Object>();					
			if (nameID != null && nameID.equals("null")) {
				return newMap;
			}
			try {
				userInfo.put("userID", nameID);	
			} catch (JSONException e1) {
				e1.printStackTrace();
			}		
			
			String result = HttpUtil.doPostJson(HttpConstants.HTTP_GET_USERINFO,userInfo.toString());			
			JSONObject jsonobj = null;
			
			
			try{					
					jsonobj = new JSONObject(result);
					
					// The code is read but never compared. Reading it only forces a JSONException
					// when the reply has no integer code, which ends parsing and returns the map
					// as filled so far.
					jsonobj.getInt("code");
					
					userInfo = jsonobj.getJSONObject("UserInfo");
					
					newMap.put("userID", nameID);
					newMap.put("pwd", userInfo.getString("pwd"));
					newMap.put("name", userInfo.getString("name"));
					
					// Only the last path segment of headpic is kept: "files/up/abc" becomes "abc",
					// which gives HTTP_DOWNLOWN_FILE plus "abc" as the URL and "abc.jpg" as the
					// local file name.
					String headpicString = userInfo.getString("headpic");
					String[] headpicArray = headpicString.split("/");
					newMap.put("headpicurl", HttpConstants.HTTP_DOWNLOWN_FILE+headpicArray[headpicArray.length-1]);
					
					if(mode==0){
						
						// Builds the same per-package files directory that openFileOutput and
						// openFileInput use, so the exists() check and the openFileInput call
						// below refer to the same file.
						String fileNameDir = "/data/data/"+mContext.getPackageName()+"/files/";
						File headPic = new File(fileNameDir+headpicArray[headpicArray.length-1]+".jpg");
						String resultFile = "";				
						
						// Downloads only when no cached file exists yet. A cached copy is never
						// refreshed, so a changed picture with the same last segment keeps the old
						// bytes.
						if(!headPic.exists()){
							resultFile = HttpUtil.downloaFile(HttpConstants.HTTP_DOWNLOWN_FILE+headpicArray[headpicArray.length-1],
									headpicArray[headpicArray.length-1]+".jpg",mContext);
						}
						// The file is read when the download reported "OK" or the file already
						// existed; resultFile stays "" when no download was attempted.
						if(!"OK".equals(resultFile)&&!headPic.exists()){										
							Log.e("test","dowload user headpic file error.");
						}else{
							try {
								FileInputStream fin  =mContext.openFileInput(headpicArray[headpicArray.length-1]+".jpg");
								// The buffer is sized from available(), which for a local file
								// stream is its remaining length.
								byte[] buffer = new byte[fin.available()];
								fin.read(buffer);
								fin.close();
								Log.e("testapp","headpic ...........");
								newMap.put("headpic",buffer);
							} catch (Exception e) {								
								Log.e("test","read file error, the file is "+nameID+".jpg");
								e.printStackTrace();
							}
						}							
					}
					
					// Optional fields arrive as the text "null" when unset and are replaced by the
					// placeholder 未设置. gender, level and the counters below are copied without
					// that substitution.
					newMap.put("birthday", (!"null".equals(userInfo.getString("birthday")))?userInfo.getString("birthday"):"未设置");
					newMap.put("gender", userInfo.getString("gender"));
					newMap.put("color",(!"null".equals(userInfo.getString("color")))?userInfo.getString("color"):"未设置");
					newMap.put("mood", (!"null".equals(userInfo.getString("mood")))?userInfo.getString("mood"):"未设置");
					newMap.put("province", (!"null".equals(userInfo.getString("province")))?userInfo.getString("province"):"未设置");
					newMap.put("city", (!"null".equals(userInfo.getString("city")))?userInfo.getString("city"):"未设置");
					newMap.put("bloodtype", (!"null".equals(userInfo.getString("bloodtype")))?userInfo.getString("bloodtype"):"未设置");
					newMap.put("constellation", (!"null".equals(userInfo.getString("constellation")))?userInfo.getString("constellation"):"未设置");
					newMap.put("level", userInfo.getString("level"));
					newMap.put("badgebuttomstring", userInfo.getString("badgebuttomstring"));
					newMap.put("redpointstate", userInfo.getString("redpointstate"));
					newMap.put("todayexperience", userInfo.getString("todayexperience"));
					newMap.put("experience", userInfo.getString("experience"));
					newMap.put("boardcount", userInfo.getString("boardcount"));
					newMap.put("browsecount", userInfo.getString("browsecount"));
					newMap.put("dayboardcount", userInfo.getString("dayboardcount"));
					newMap.put("daydiscusscount", userInfo.getString("daydiscusscount"));
					newMap.put("daysharecount", userInfo.getString("daysharecount"));
					newMap.put("discusscount", userInfo.getString("discusscount"));
					newMap.put("discussedcount", userInfo.getString("discussedcount"));
					newMap.put("message_secret", userInfo.getString("message_secret"));
					newMap.put("comment_secret", userInfo.getString("comment_secret"));	
					newMap.put("new_message", userInfo.getString("new_message"));
									
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			return newMap;		
		}
		
		/**
		 * Posts a new message in two phases. The attachment keys audio and pic1 to pic4 are moved
		 * out of the caller's map into fileMap, and the remaining fields are sent as msgMap. Only
		 * when the server answers code 0 is the new message located and each attachment uploaded
		 * against its id. Returns the code, -1 if the reply cannot be parsed, or -3 after about
		 * one second without a reply.
		 */
		public int sendRequst(JSONObject map) {
			Log.e("json","map has user :"+map.has("name"));
			Map<String,Object> fileMap = new HashMap<String, Object>();
				try {
					// Attachments are pulled out before serialization. audio holds a file path
					// string and the pic entries hold byte arrays, which matches the casts made
					// when uploading below.
					if(map.has("audio")){						
						fileMap.put("audio", map.get("audio"));
						map.remove("audio");
					}
					if(map.has("pic1")){
						fileMap.put("pic1", map.get("pic1"));
						map.remove("pic1");
					}
					if(map.has("pic2")){
						fileMap.put("pic2", map.get("pic2"));
						map.remove("pic2");
					}
					if(map.has("pic3")){
						fileMap.put("pic3", map.get("pic3"));
						map.remove("pic3");
					}
					if(map.has("pic4")){
						fileMap.put("pic4", map.get("pic4"));
						map.remove("pic4");
					}				
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			
			JSONObject msgMapJson = new JSONObject();
			
		    try {
				msgMapJson.put("msgMap", map);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}	    
		    
			Result result = new Result();			 
			Log.e("uploadFile","the msgMapJson is "+msgMapJson);
			
			HttpUtil.doPostJson(HttpConstants.HTTP_SEND_MESSAGE,msgMapJson.toString(), new ResultCallback(){				
				@Override
				public void getReslt(String res) {
					result.result = res;
					result.isGet = true;					
				}
			});
			
			
			int time = 0;
			while(result.isGet==false){
				time ++;				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}							
				if(result.isGet==false&&time==10){
					return -3;
				}
			}
			
			Log.e("uploadFile","the json is "+msgMapJson.toString());			
			Log.e("uploadFile","result is "+result.result);
			
			JSONObject jsonobj = null;
			int code = -1;
			try{					
					jsonobj = new JSONObject(result.result);
					code = jsonobj.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			// Code 0 is the only value treated as success; for any other code nothing is uploaded
			// and the code is returned unchanged.
			if(code==0){
				String timestamp;
				try {
					// Replaces map with a selector holding only timestamp and user, so the lookup
					// finds this user's message with the posting timestamp. If either key is
					// absent, the exception leaves map as the full message map, and that map is
					// then used as the selector.
					timestamp = map.getString("timestamp");
					String userid = map.getString("user");
					map = new JSONObject();
					map.put("timestamp", timestamp);	
					map.put("user", userid);
				} catch (JSONException e) {
					e.printStackTrace();
				}		
		    	  		
				// Descending order puts the newest match first, and index 0 is taken to be the
				// message just posted.
				JSONArray resultArray = getMessages(map,"desc");
				
				if(resultArray.length()>0){
					try {
						JSONObject item = resultArray.getJSONObject(0);
						String msgid = item.getString("id");
									// Attachments are uploaded one after another, and each upload
									// waits up to about one second, so a message with audio and
									// four pictures can spend about five seconds here.
									if(fileMap.containsKey("audio")){
										// The user value comes from the selector built above and
										// only becomes part of the staged file name.
										uploadMessageFile((String)map.get("user"),"audio",msgid,(String)fileMap.get("audio"));
									}
									if(fileMap.containsKey("pic1")){
										uploadMessageFile((String)map.get("user"),"pic1",msgid,(byte[])fileMap.get("pic1"));
									}
									if(fileMap.containsKey("pic2")){
										uploadMessageFile((String)map.get("user"),"pic2",msgid,(byte[])fileMap.get("pic2"));
									}
									if(fileMap.containsKey("pic3")){
										uploadMessageFile((String)map.get("user"),"pic3",msgid,(byte[])fileMap.get("pic3"));
									}
									if(fileMap.containsKey("pic4")){
										uploadMessageFile((String)map.get("user"),"pic4",msgid,(byte[])fileMap.get("pic4"));
									}
								
					} catch (JSONException e) {
						Log.e("DianKan","get msgid error");
						e.printStackTrace();
					}		
				}else{
					Log.e(DianKan.TAG,"get message for uplaod file error");
				}
		    	  	     	  
				
			}
			return code;
		}
		
		/**
		 * Posts a selector plus a sort order to the messages endpoint and returns its msgList.
		 * Returns an empty array when the reply cannot be parsed or has no integer code or
		 * msgList. A null order defaults to "desc", and the Map is wrapped in a JSONObject so that
		 * its entries become selMap's fields.
		 */
		JSONArray getMessages(Map map, String order){
			JSONArray resultArray = new JSONArray();
			if(order==null){
				order = "desc";
			}
			JSONObject getDataJson = new JSONObject();
			
			try {
				getDataJson.put("selMap", new JSONObject(map));
				getDataJson.put("order", order);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}	
			
			String res = HttpUtil.doPostJson(HttpConstants.HTTP_GET_MESSAGES, getDataJson.toString());
			JSONObject jsonobj = null;
			try {
				jsonobj = new JSONObject(res);
				// Read only so that a reply without an integer code fails into the catch; the
				// value itself is not compared.
				jsonobj.getInt("code");				
				resultArray = jsonobj.getJSONArray("msgList");		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultArray;
		}
		
		/**
		 * Same as the Map overload, except that the JSONObject is placed into selMap directly;
		 * sendRequst and getData(JSONObject, String) call this one.
		 */
		JSONArray getMessages(JSONObject map, String order){
			JSONArray resultArray = new JSONArray();
			if(order==null){
				order = "desc";
			}
			JSONObject getDataJson = new JSONObject();
			
			try {
				getDataJson.put("selMap", map);
				
				getDataJson.put("order", order);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}	
			
			String res = HttpUtil.doPostJson(HttpConstants.HTTP_GET_MESSAGES, getDataJson.toString());
			JSONObject jsonobj = null;
			try {
				jsonobj = new JSONObject(res);
				jsonobj.getInt("code");				
				resultArray = jsonobj.getJSONArray("msgList");		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultArray;
		}
		
		/**
		 * Paged location query. It sends lat, lng, the main module, page, rows, order and a fixed
		 * distance of "5000" to the page-by-location endpoint, and returns an empty array on any
		 * parse failure.
		 */
		JSONArray getMessages(String lat,String lng,String order,String page,String rows){
			JSONArray resultArray = new JSONArray();
			if(order==null){
				order = "desc";
			}
			JSONObject getDataJson = new JSONObject();
			
			try {
				getDataJson.put("lat", lat);	
				getDataJson.put("lng", lng);
				getDataJson.put("module", DatabaseDetails.MODUL.MAIN);
				getDataJson.put("page", page);
				getDataJson.put("rows", rows);
				getDataJson.put("order", order);	
				getDataJson.put("distance", "5000");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}	
			
			try {
				// The post result is parsed inline here, so a reply that is not JSON also falls
				// into the catch and yields an empty array.
				JSONObject jsonobj = new JSONObject(HttpUtil.doPostJson(HttpConstants.HTTP_GET_MESSAGES_PAGE_BY_LL2, getDataJson.toString()));
				jsonobj.getInt("code");
				resultArray = jsonobj.getJSONArray("msgList");		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultArray;
		}
		
		/**
		 * Unpaged variant that uses a different endpoint and sends no distance, page or rows
		 * fields.
		 */
		JSONArray getMessages(String lat,String lng,String order){
			JSONArray resultArray = new JSONArray();
			if(order==null){
				order = "desc";
			}
			JSONObject getDataJson = new JSONObject();
			
			try {
				getDataJson.put("lat", lat);	
				getDataJson.put("lng", lng);
				getDataJson.put("module", DatabaseDetails.MODUL.MAIN);				
				getDataJson.put("order", order);	
			} catch (JSONException e1) {
				e1.printStackTrace();
			}	
			
			String res = HttpUtil.doPostJson(HttpConstants.HTTP_GET_MESSAGES_BY_LL, getDataJson.toString());
			JSONObject jsonobj = null;
			try {
				jsonobj = new JSONObject(res);
				jsonobj.getInt("code");				
				resultArray = jsonobj.getJSONArray("msgList");		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultArray;
		}
		
		/**
		 * Turns nearby messages into display maps, keeping only items of module "0". Each kept
		 * item triggers three more requests (comment list, like list and author profile), so a
		 * reply of 20 such items costs 60 extra round trips.
		 */
		public List<Map<String, Object>> getData(String lat,String lng,String order) {
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			
			JSONArray resultArray = getMessages(lat,lng,order);
			try {
				for(int i = 0;i<resultArray.length();i++){
					
					JSONObject item = resultArray.getJSONObject(i);
					
					// Items of any other module in the reply are skipped entirely and never
					// enriched.
					if("0".equals(item.getString("module"))){
						Log.e("getMessages","the rusultArray item is "+item.toString());
						Map<String, Object> newMap = new HashMap<String, Object>();
								
								Map<String,Object> searchComentMap = new HashMap<String,Object>();
								searchComentMap.put("module", DatabaseDetails.MODUL.COMMENT);
								searchComentMap.put("father", item.getString("id"));
								try{
									// Only the size of the comment list is used, and the count is
									// stored as a string.
									int comment_count = getMessages(searchComentMap,"desc").length();
									newMap.put("commentcount", comment_count+"");
								
									Map<String,Object> searchLikeMap = new HashMap<String,Object>();
									searchLikeMap.put("module", DatabaseDetails.MODUL.LIKE);
									searchLikeMap.put("father", item.getString("id"));
									JSONArray likeArray = getMessages(searchLikeMap,"desc");
									int like_count = likeArray.length();
									// like_self is set only when the signed-in user is among the
									// likers; otherwise the key is absent rather than false.
									if(like_count>0 && DianKan.mUserInfo!=null && DianKan.mUserInfo.userID!=null){
										for(int j = 0;j<like_count;j++){
											JSONObject like = likeArray.getJSONObject(j);
											
											if(DianKan.mUserInfo.userID.equals(like.getString("user"))){
												newMap.put("like_self", true);
												break;
											}
										}
									}
									newMap.put("likecount", like_count+"");

	                                // Mode 1 skips the head picture download, so only the URL ends
	                                // up under headpic here.
	                                Map<String, Object> userInfo = getUserInfo(item.getString("user"),1);
	                                newMap.put("name", userInfo.get("name"));
	                                newMap.put("headpic", userInfo.get("headpicurl"));
	                                newMap.put("color", userInfo.get("color"));
								}catch(Exception e){
									Log.e("mainlist","error is "+e);
								}


							// These getString calls lie outside the inner try. An item without any
							// of these keys throws to the outer catch, which stops the loop and
							// returns the items already collected.
							newMap.put("user", item.getString("user"));
							newMap.put("title", item.getString("title"));
							newMap.put("detail",  item.getString("detail"));
							newMap.put("module", item.getString("module"));
							newMap.put("date", item.getString("date"));
							newMap.put("time", item.getString("time"));
							newMap.put("timestamp", item.getString("timestamp"));
							newMap.put("country", item.getString("country"));
							newMap.put("province", item.getString("province"));
							newMap.put("city", item.getString("city"));
							newMap.put("area", item.getString("area"));
							newMap.put("address", item.getString("address"));
							newMap.put("building", item.getString("building"));									
							newMap.put("lng", item.getString("lng"));
							newMap.put("lat", item.getString("lat"));
							newMap.put("id", item.getString("id"));
							newMap.put("msg_province", item.getString("msg_province"));
							newMap.put("msg_city", item.getString("msg_city"));
							newMap.put("msg_district", item.getString("msg_district"));
							newMap.put("msg_address", item.getString("msg_address"));
							newMap.put("msg_building", item.getString("msg_building"));
							newMap.put("msg_lng", item.getString("msg_lng"));
							newMap.put("msg_lat", item.getString("msg_lat"));						
							
							newMap.put("pic1", item.getString("pic1"));							
							newMap.put("pic2", item.getString("pic2"));
							newMap.put("pic3", item.getString("pic3"));
							newMap.put("pic4", item.getString("pic4"));
							newMap.put("audio", item.getString("audio"));
							newMap.put("audio_length", item.getString("audio_length"));
							
							Log.e("building","DianKan.mSearchLocation.custom_building is " + DianKan.mSearchLocation.custom_building);
							Log.e("building","msg_building is " + item.getString("msg_building"));
                            
                            // 当前搜索楼宇的消息排在最前面
                            if(DianKan.mSearchLocation.custom_building!=null&&DianKan.mSearchLocation.custom_building.equals(item.getString("msg_building"))){
                                // add(0, ...) puts each matching item at the head, so matches end
                                // up in reverse arrival order: items A (match), B, C (match) give
                                // [C, A, B]. DianKan.mSearchLocation must be non-null here.
                                list.add(0,newMap);
                            }else{
                                list.add(newMap);
                            }
					}
				}
			} catch (JSONException e) {
				Log.e("test","jsonExcepton error"+e);
				e.printStackTrace();
			}
			
			return list;
		}
		
		/**
		 * Paged version of the method above. It also drops items whose distance from the search
		 * point exceeds 1000 and keeps building matches at the front in their arrival order.
		 */
		public List<Map<String, Object>> getData(String lat,String lng,String order, int page, int rows) {
            
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            // Number of building matches placed so far, which is also the index where the next
            // match is inserted.
            int buildingMsgCount = 0;
            JSONArray resultArray = getMessages(lat,lng,order,page+"",rows+"");
            
            try {
                for(int i = 0;i<resultArray.length();i++){
                    
                    JSONObject item = resultArray.getJSONObject(i);
                    
                    if("0".equals(item.getString("module"))){
                        Log.e("getMessages","the rusultArray item is "+item.toString());
                        Map<String, Object> newMap = new HashMap<String, Object>();
                                
                                Map<String,Object> searchComentMap = new HashMap<String,Object>();
                                searchComentMap.put("module", DatabaseDetails.MODUL.COMMENT);
                                searchComentMap.put("father", item.getString("id"));
                                try{
                                    int comment_count = getMessages(searchComentMap,"desc").length();
                                    newMap.put("commentcount", comment_count+"");
                                
                                    Map<String,Object> searchLikeMap = new HashMap<String,Object>();
                                    searchLikeMap.put("module", DatabaseDetails.MODUL.LIKE);
                                    searchLikeMap.put("father", item.getString("id"));
                                    JSONArray likeArray = getMessages(searchLikeMap,"desc");
                                    int like_count = likeArray.length();
                                    if(like_count>0 && DianKan.mUserInfo!=null && DianKan.mUserInfo.userID!=null){
                                        for(int j = 0;j<like_count;j++){
                                            JSONObject like = likeArray.getJSONObject(j);
                                            
                                            if(DianKan.mUserInfo.userID.equals(like.getString("user"))){
                                                newMap.put("like_self", true);
                                                break;
                                            }
                                        }
                                    }
                                    newMap.put("likecount", like_count+"");

                                    Map<String, Object> userInfo = getUserInfo(item.getString("user"),1);
                                    newMap.put("name", userInfo.get("name"));
                                    newMap.put("headpic", userInfo.get("headpicurl"));
                                    newMap.put("color", userInfo.get("color"));
                                }catch(Exception e){
                                    Log.e("mainlist","error is "+e);
                                }


                            newMap.put("user", item.getString("user"));
                            newMap.put("title", item.getString("title"));
                            newMap.put("detail",  item.getString("detail"));
                            newMap.put("module", item.getString("module"));
                            newMap.put("date", item.getString("date"));
                            newMap.put("time", item.getString("time"));
                            newMap.put("timestamp", item.getString("timestamp"));
                            newMap.put("country", item.getString("country"));
                            newMap.put("province", item.getString("province"));
                            newMap.put("city", item.getString("city"));
                            newMap.put("area", item.getString("area"));
                            newMap.put("address", item.getString("address"));
                            newMap.put("building", item.getString("building"));                                   
                            newMap.put("lng", item.getString("lng"));
                            newMap.put("lat", item.getString("lat"));
                            newMap.put("id", item.getString("id"));
                            newMap.put("msg_province", item.getString("msg_province"));
                            newMap.put("msg_city", item.getString("msg_city"));
                            newMap.put("msg_district", item.getString("msg_district"));
                            newMap.put("msg_address", item.getString("msg_address"));
                            newMap.put("msg_building", item.getString("msg_building"));
                            newMap.put("msg_lng", item.getString("msg_lng"));
                            newMap.put("msg_lat", item.getString("msg_lat"));                       
                            
                            newMap.put("pic1", item.getString("pic1"));                         
                            newMap.put("pic2", item.getString("pic2"));
                            newMap.put("pic3", item.getString("pic3"));
                            newMap.put("pic4", item.getString("pic4"));
                            newMap.put("audio", item.getString("audio"));
                            newMap.put("audio_length", item.getString("audio_length"));
                            
                            // The arguments are the message's lng and lat, then the search point's
                            // lng and lat. Double.parseDouble throws NumberFormatException on a
                            // non-numeric coordinate, and neither catch here handles it, so it
                            // leaves the method.
                            double distance = CommonUtils.distance(Double.parseDouble(item.getString("msg_lng")), Double.parseDouble(item.getString("msg_lat")), DianKan.mSearchLocation.lng, DianKan.mSearchLocation.lat);
                            Log.e("diankan", "the duration is "+distance);
                            
                            Log.e("diankan","DianKan.mSearchLocation.custom_building is " + DianKan.mSearchLocation.custom_building);
                            Log.e("diankan","msg_building is " + item.getString("msg_building"));
                            Log.e("diankan","title is " + item.getString("title"));
                            Log.e("diankan","buildingMsgCount is " + buildingMsgCount);
                        
                            // 距离超过1000的消息不显示
                            if(distance>1000){
                                // Skipping happens after the three enrichment requests, so
                                // filtered items still cost their round trips.
                                continue;
                            }
                            
                            Log.e("building","DianKan.mSearchLocation.custom_building is " + DianKan.mSearchLocation.custom_building);
                            Log.e("building","msg_building is " + item.getString("msg_building"));
                            Log.e("building","title is " + item.getString("title"));
                            Log.e("building","buildingMsgCount is " + buildingMsgCount);
                            if(DianKan.mSearchLocation.custom_building!=null&&DianKan.mSearchLocation.custom_building.equals(item.getString("msg_building"))){
                                // Inserting at the running count keeps matches ahead of the rest
                                // in arrival order: A (match), B, C (match) give [A, C, B].
                                list.add(buildingMsgCount,newMap);
                                buildingMsgCount++;
                            }else{
                                list.add(newMap);
                            }
                            
                            
                    }
                    

                }
            } catch (JSONException e) {
                Log.e("test","jsonExcepton error"+e);
                e.printStackTrace();
            }
            
            return list;
        }
		
		/**
		 * Converts every item that matches the selector, with no module filter. The extra lookups
		 * depend on the selector's module: "0" adds comment count, like count, like_self and
		 * author fields; "2" adds only author fields; any other value, or no module key, adds
		 * none. Unlike the JSONObject overload, it also copies "secret".
		 */
		public List<Map<String, Object>> getData(Map<String, Object> map, String order) {
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						
			JSONArray resultArray = getMessages(map, order);
			try {
				for(int i = 0;i<resultArray.length();i++){					
					JSONObject item = resultArray.getJSONObject(i);
					
					Map<String, Object> newMap = new HashMap<String, Object>();
					
							Map<String,Object> searchComentMap = new HashMap<String,Object>();
							searchComentMap.put("module", DatabaseDetails.MODUL.COMMENT);
							searchComentMap.put("father", item.getString("id"));
							
							try{
								
								// The module is read from the selector, not from the item. A
								// non-String module value throws ClassCastException, which the
								// surrounding catch logs, so that item gets no enrichment.
								if("0".equals((String)map.get("module"))){
									
									int comment_count = getMessages(searchComentMap,"desc").length();
									newMap.put("commentcount", comment_count+"");
								
									Map<String,Object> searchLikeMap = new HashMap<String,Object>();
									searchLikeMap.put("module", DatabaseDetails.MODUL.LIKE);
									searchLikeMap.put("father", item.getString("id"));
									JSONArray likeArray = getMessages(searchLikeMap,"desc");
									int like_count = likeArray.length();
									
									Log.e("like", "like_count is " + like_count);
									
									if(like_count>0 && DianKan.mUserInfo!=null && DianKan.mUserInfo.userID!=null){
										for(int j = 0;j<like_count;j++){
											JSONObject like = likeArray.getJSONObject(j);
											
											if(DianKan.mUserInfo.userID.equals(like.getString("user"))){
												Log.e("like", "set like_self to true ");
												newMap.put("like_self", true);
												break;
											}
										}
									}
									newMap.put("likecount", like_count+"");                               
                                    
                                    Map<String, Object> userInfo = getUserInfo(item.getString("user"),1);
                                    newMap.put("name", userInfo.get("name"));
                                    newMap.put("headpic", userInfo.get("headpicurl"));
                                    newMap.put("color", userInfo.get("color"));
								}else if("2".equals((String)map.get("module"))){
								    
								    Map<String, Object> userInfo = getUserInfo(item.getString("user"),1);
		                            newMap.put("name", userInfo.get("name"));
		                            newMap.put("headpic", userInfo.get("headpicurl"));
		                            newMap.put("color", userInfo.get("color"));
								    
								}
								
							}catch(Exception e){
								Log.e("test","error is "+e);
							}
							
							
							// father is required here; an item without it ends the loop through
							// the outer catch.
							newMap.put("father", item.getString("father"));
							newMap.put("user", item.getString("user"));
							newMap.put("title", item.getString("title"));
							newMap.put("detail",  item.getString("detail"));
									
							newMap.put("module", item.getString("module"));
							newMap.put("date", item.getString("date"));
							newMap.put("time", item.getString("time"));
							newMap.put("timestamp", item.getString("timestamp"));
							newMap.put("country", item.getString("country"));
							newMap.put("province", item.getString("province"));
							newMap.put("city", item.getString("city"));
							newMap.put("area", item.getString("area"));
							newMap.put("address", item.getString("address"));
							newMap.put("building", item.getString("building"));
							newMap.put("lng", item.getString("lng"));
							newMap.put("lat", item.getString("lat"));
							newMap.put("id", item.getString("id"));
							
							newMap.put("pic1", item.getString("pic1"));							
							newMap.put("pic2", item.getString("pic2"));
							newMap.put("pic3", item.getString("pic3"));
							newMap.put("pic4", item.getString("pic4"));
							newMap.put("audio", item.getString("audio"));
							newMap.put("audio_length", item.getString("audio_length"));

							newMap.put("msg_province", item.getString("msg_province"));
							newMap.put("msg_city", item.getString("msg_city"));
							newMap.put("msg_district", item.getString("msg_district"));
							newMap.put("msg_address", item.getString("msg_address"));
							newMap.put("msg_building", item.getString("msg_building"));
							newMap.put("msg_lng", item.getString("msg_lng"));
							newMap.put("msg_lat", item.getString("msg_lat"));							
							
							// secret is copied only by this overload.
							newMap.put("secret", item.getString("secret"));
							
							list.add(newMap);
				}
			} catch (JSONException e) {
				Log.e("test","jsonExcepton error"+e);
				e.printStackTrace();
			}
			return list;
		}
		
				/**
				 * Same conversion as the Map overload for a JSONObject selector, without the
				 * secret field. Here map.get throws JSONException when module is absent, and the
				 * inner catch(Exception) logs it, so such selectors get no enrichment.
				 */
				public List<Map<String, Object>> getData(JSONObject map, String order) {
					
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
								
					JSONArray resultArray = getMessages(map, order);
					try {
						for(int i = 0;i<resultArray.length();i++){					
							JSONObject item = resultArray.getJSONObject(i);
							
							Map<String, Object> newMap = new HashMap<String, Object>();
							
									Map<String,Object> searchComentMap = new HashMap<String,Object>();
									searchComentMap.put("module", DatabaseDetails.MODUL.COMMENT);
									searchComentMap.put("father", item.getString("id"));
									
									try{
										
										if("0".equals((String)map.get("module"))){
											
											int comment_count = getMessages(searchComentMap,"desc").length();
											newMap.put("commentcount", comment_count+"");
										
											Map<String,Object> searchLikeMap = new HashMap<String,Object>();
											searchLikeMap.put("module", DatabaseDetails.MODUL.LIKE);
											searchLikeMap.put("father", item.getString("id"));
											JSONArray likeArray = getMessages(searchLikeMap,"desc");
											int like_count = likeArray.length();
											
											Log.e("like", "like_count is " + like_count);
											
											if(like_count>0 && DianKan.mUserInfo!=null && DianKan.mUserInfo.userID!=null){
												for(int j = 0;j<like_count;j++){
													JSONObject like = likeArray.getJSONObject(j);
													
													if(DianKan.mUserInfo.userID.equals(like.getString("user"))){
														Log.e("like", "set like_self to true ");
														newMap.put("like_self", true);
														break;
													}
												}
											}
											newMap.put("likecount", like_count+"");                               
		                                    
		                                    Map<String, Object> userInfo = getUserInfo(item.getString("user"),1);
		                                    newMap.put("name", userInfo.get("name"));
		                                    newMap.put("headpic", userInfo.get("headpicurl"));
		                                    newMap.put("color", userInfo.get("color"));
										}else if("2".equals((String)map.get("module"))){
										    
										    Map<String, Object> userInfo = getUserInfo(item.getString("user"),1);
				                            newMap.put("name", userInfo.get("name"));
				                            newMap.put("headpic", userInfo.get("headpicurl"));
				                            newMap.put("color", userInfo.get("color"));
										    
										}
										
									}catch(Exception e){
										Log.e("test","error is "+e);
									}
									
									
									newMap.put("father", item.getString("father"));
									newMap.put("user", item.getString("user"));
									newMap.put("title", item.getString("title"));
									newMap.put("detail",  item.getString("detail"));
											
									newMap.put("module", item.getString("module"));
									newMap.put("date", item.getString("date"));
									newMap.put("time", item.getString("time"));
									newMap.put("timestamp", item.getString("timestamp"));
									newMap.put("country", item.getString("country"));
									newMap.put("province", item.getString("province"));
									newMap.put("city", item.getString("city"));
									newMap.put("area", item.getString("area"));
									newMap.put("address", item.getString("address"));
									newMap.put("building", item.getString("building"));
									newMap.put("lng", item.getString("lng"));
									newMap.put("lat", item.getString("lat"));
									newMap.put("id", item.getString("id"));
									
									newMap.put("pic1", item.getString("pic1"));							
									newMap.put("pic2", item.getString("pic2"));
									newMap.put("pic3", item.getString("pic3"));
									newMap.put("pic4", item.getString("pic4"));
									newMap.put("audio", item.getString("audio"));
									newMap.put("audio_length", item.getString("audio_length"));

									newMap.put("msg_province", item.getString("msg_province"));
									newMap.put("msg_city", item.getString("msg_city"));
									newMap.put("msg_district", item.getString("msg_district"));
									newMap.put("msg_address", item.getString("msg_address"));
									newMap.put("msg_building", item.getString("msg_building"));
									newMap.put("msg_lng", item.getString("msg_lng"));
									newMap.put("msg_lat", item.getString("msg_lat"));							
									
									list.add(newMap);
						}
					} catch (JSONException e) {
						Log.e("test","jsonExcepton error"+e);
						e.printStackTrace();
					}
					return list;
				}
		
		/**
		 * Sends one file as a single multipart/form-data part named file1, with param as its
		 * filename. Returns 0 once the whole response has been read, and -1 on any exception.
		 */
		public static int uploadRecourse(String url,String filepath,String param){
			String end = "\r\n";
			String Hyphens = "--";
			String boundary = "*****";
			
			try {
				URL httpurl = new URL(url);
				HttpURLConnection con = (HttpURLConnection) httpurl.openConnection();	
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				
				
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type","multipart/form-data;boundary="+boundary);
				DataOutputStream ds = new DataOutputStream(con.getOutputStream());
				// Opening delimiter: "--" followed by the boundary declared in the Content-Type
				// header, then CRLF, the part headers and a blank line.
				ds.writeBytes(Hyphens+boundary+end);
				ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\""+param+"\""+end);
				ds.writeBytes(end);
				
				// Copies the file in 1024-byte chunks, writing only the bytes actually read on
				// each pass.
				FileInputStream fStream = new FileInputStream(filepath);
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				while((length = fStream.read(buffer))!=-1){
					ds.write(buffer,0,length);
				}
				ds.writeBytes(end);
				// The closing delimiter ends with an extra "--", which marks the last part of the
				// body.
				ds.writeBytes(Hyphens+boundary+Hyphens+end);
				fStream.close();
				
				ds.flush();
				
				/*需要执行对服务器的请求，才能在服务器获取到信息*/
				InputStream is = con.getInputStream();
				int ch;
				StringBuffer b =new StringBuffer();
				// The response is read byte by byte to complete the request; the text gathered in
				// b plays no part in the return value.
				while((ch = is.read())!=-1){
					b.append((char)ch);
				}
				System.out.println("上传成功");
				ds.close();
				return 0;
			} catch (Exception e) {
				System.out.println("上传失败"+e.getMessage());
				return -1;
			}	
		}
		

		/**
		 * Reads urlStr fully into memory, then writes it as a private app file named dir,
		 * replacing any existing file. dir must be a plain file name, because openFileOutput
		 * rejects names containing a path separator; that case lands in the inner catch and
		 * returns -1.
		 */
		public int dowloadFile(String urlStr,String dir) {
			URL url;
			try {
				url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream input = conn.getInputStream();

				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				// Each read uses a 768*960 = 737,280-byte chunk; every chunk is kept in outStream,
				// so the whole body is held in memory before writing.
				byte[] buffer = new byte[768*960];
				int len;
				while ((len = input.read(buffer)) != -1) {
				    outStream.write(buffer, 0, len);
				}
				outStream.close();
				input.close();
				
				try{			
			        FileOutputStream fout= mContext.openFileOutput(dir, Context.MODE_PRIVATE);
			        
			        fout.write(outStream.toByteArray());
			        fout.close();
					}catch(Exception e){ 
			        	Log.e("pic", "download file error");
			            e.printStackTrace();  
			            return -1;
			        }
				
				// 0 means the file was downloaded and written; a failure writing it returns -1.
				return 0;
			}catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after a malformed URL or a network or read error.
			return -1;
		}
		
		
		/**
		 * Wraps the caller's map as locMap and returns the server code synchronously, or -1 when
		 * the reply cannot be parsed.
		 */
		public int addLocation(JSONObject map){
			int code = -1;
			JSONObject json = new JSONObject();
			try {
				json.put("locMap", map);
			} catch (JSONException e1) {			
				e1.printStackTrace();
			}
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(HttpUtil.doPostJson(HttpConstants.HTTP_ADD_LOCATION, json.toString()));
				code = jsonobj.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}					
			return code;
		}
		
		/**
		 * Returns one map per distinct custom_building in the location list, keeping the first
		 * entry seen for each: entries X, Y, X give two maps, with X's taken from the first. A
		 * parse failure returns the maps built so far.
		 */
		public List<Map<String, Object>> getLocations(JSONObject map){
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			JSONObject getLocationJson = new JSONObject();
			try {
				getLocationJson.put("selMap", map);
				JSONObject locationsJson = new JSONObject(HttpUtil.doPostJson(HttpConstants.HTTP_GET_MSG_LOCATION,getLocationJson.toString()));

				JSONArray locations = locationsJson.getJSONArray("locList");
				for( int i=0; i<locations.length(); i++){
					JSONObject item = locations.getJSONObject(i);
					Log.e("test","Locations the rusultArray item is "+item.toString());
					Map<String, Object> newMap = new HashMap<String, Object>();							
					newMap.put("custom_building", item.getString("custom_building"));
					newMap.put("building", item.getString("building"));
					newMap.put("lat", item.getString("lat"));
					newMap.put("lng", item.getString("lng"));
					boolean needAdd = true;
					for(int j = 0; j<list.size();j++){
					    // Compares against the maps already kept, so the first entry for a given
					    // custom_building wins and later duplicates are dropped.
					    if(list.get(j).get("custom_building").equals(item.getString("custom_building"))){
					        needAdd = false;
					        break;
					    }
					}
					if(needAdd){
					    list.add(newMap);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
		
		/**
		 * Posts the caller's map unchanged to the paged messages-by-location endpoint, reads
		 * msgList and deduplicates by custom_building as getLocations does. The "distance" of
		 * "5000" added to each map is a constant, not a value taken from the reply.
		 */
		public List<Map<String, Object>> getLocationsByll(JSONObject map){
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            try {
                JSONObject locationsJson = new JSONObject(HttpUtil.doPostJson(HttpConstants.HTTP_GET_MESSAGES_PAGE_BY_LL2,map.toString()));

                JSONArray locations = locationsJson.getJSONArray("msgList");
                for( int i=0; i<locations.length(); i++){
                    JSONObject item = locations.getJSONObject(i);
                    Log.e("test","locations by ll the rusultArray item is "+item.toString());
                    Map<String, Object> newMap = new HashMap<String, Object>();                         
                    newMap.put("custom_building", item.getString("custom_building"));
                    newMap.put("building", item.getString("building"));
                    newMap.put("lat", item.getString("lat"));
                    newMap.put("lng", item.getString("lng"));
                    newMap.put("distance", "5000");
                    boolean needAdd = true;
                    for(int j = 0; j<list.size();j++){
                        if(list.get(j).get("custom_building").equals(item.getString("custom_building"))){
                            needAdd = false;
                            break;
                        }
                    }
                    if(needAdd){
                        list.add(newMap);
                    }
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }
		
		/**
		 * Posts map as collMap using the callback-and-poll pattern, and returns the code, -1 on an
		 * unparseable reply, or -3 after about one second.
		 */
		public int addCollection(JSONObject map){
			int code = -1;
			JSONObject json = new JSONObject();
			try {
				json.put("collMap", map);
			} catch (JSONException e1) {			
				e1.printStackTrace();
			}
			
			Result result = new Result();
			
			HttpUtil.doPostJson(HttpConstants.HTTP_ADD_COLLECTION, json.toString(),new ResultCallback(){				
				@Override
				public void getReslt(String res) {
					result.result = res;
					result.isGet = true;
				}
			});

			int time =0;
			while(result.isGet==false){
				time++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}							
				if(result.isGet==false&&time==10){
					return -3;
				}
			}
			
			try {
				JSONObject jsonobj = new JSONObject(result.result);				
				code = jsonobj.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}					
			return code;
		}
		
		/**
		 * Returns content and addtime for each feedback of userID. The polling limit here is 100,
		 * about ten seconds, and a timeout returns null instead of an empty list; a parse failure
		 * returns the items collected so far.
		 */
		public List<Map<String, Object>> getFeedbacks(String userID){
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			JSONObject feedbacksJson = new JSONObject();
			try {
				feedbacksJson.put("userID", userID);
				Result result = new Result();
				
				HttpUtil.doPostJson(HttpConstants.HTTP_GET_FEEDBACKSS, feedbacksJson.toString(),new ResultCallback(){				
					@Override
					public void getReslt(String res) {
						result.result = res;
						result.isGet = true;
					}
				});

				int time =0;
				while(result.isGet==false){
					time++;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}							
					if(result.isGet==false&&time==100){
						return null;
					}
				}
						
				JSONObject feedbacksResult = new JSONObject(result.result);				
				// The cast requires feedList to be a JSON array; any other type throws
				// ClassCastException, which is not caught here.
				JSONArray feedbacks = (JSONArray) feedbacksResult.get("feedList");
				for( int i=0; i<feedbacks.length(); i++){
					JSONObject feedback = feedbacks.getJSONObject(i);
					Map<String, Object> item = new HashMap<String, Object>();							
					item.put("content", feedback.getString("content"));
	                item.put("addtime", feedback.getString("addtime"));
	                
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
		
		/**
		 * Deletes by message id only, without sending any user field, and returns the same codes
		 * as addCollection.
		 */
		public int deleteCollection(String msgID){
			JSONObject delete = new JSONObject();
			
			try {
				delete.put("msgId", msgID);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			final Result result = new Result();		
			HttpUtil.doPostJson(HttpConstants.HTTP_DEL_COLLECTIONS,delete.toString(), new ResultCallback(){				
				@Override
				public void getReslt(String res) {
					result.result = res;
					result.isGet = true;					
				}
			});
			int code = -1;			
			int time  =0;
			while(result.isGet==false){
				time ++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}							
				if(result.isGet==false&&time==10){
					return -3;
				}
			}
				
			
				try {
					JSONObject jsonobj = new JSONObject(result.result);
					code = jsonobj.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			return code;
		}
		
		/**
		 * Synchronous variant: posts map as feedMap and returns the code, or -1.
		 */
		public int addFeedback(JSONObject map){
			int code = -1;
			JSONObject json = new JSONObject();
			try {
				json.put("feedMap", map);
			} catch (JSONException e1) {			
				e1.printStackTrace();
			}
			JSONObject jsonobj;
			String result = HttpUtil.doPostJson(HttpConstants.HTTP_ADD_FEEDBACK, json.toString());
			try {
				jsonobj = new JSONObject(result);
				code = jsonobj.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}					
			return code;
		}
		
		/**
		 * Resolves the user's collected message ids into full message maps. It makes one getData
		 * request per id, plus that call's enrichment requests, and returns null after about ten
		 * seconds without a reply.
		 */
		public List<Map<String, Object>> getCollections(String user){
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			JSONObject collectionsJson = new JSONObject();
			try {
				collectionsJson.put("user", user);
				
				final Result result = new Result();
				HttpUtil.doPostJson(HttpConstants.HTTP_GET_COLLECTIONS,collectionsJson.toString(), new ResultCallback(){					
					
					@Override
					public void getReslt(String res) {
						result.result = res;
						result.isGet = true;
						
					}
				});			
				
				int time =0;
				while(result.isGet==false){
					time++;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}							
					if(result.isGet==false&&time==100){
						return null;
					}
				}
				
					JSONObject collections = new JSONObject(result.result);					
					// The id list is taken from the array's JSON text and split by hand:
					// ["12","34"] trims to "12","34" with its quotes, then splitting on commas and
					// removing the quotes gives 12 and 34.
					String ids = ((JSONArray) collections.get("collList")).toString();
					ids = ids.substring(1,ids.length()-1);
					// An empty array serializes as "[]", which trims to "", so the method returns
					// an empty list before making any lookups.
					if(ids.equals("")){
						return list;
					}
					String[] collection_ids = ids.split(",");
					for ( int i = 0; i<collection_ids.length; i++){
						JSONObject message_id = new JSONObject();
						message_id.put("id", collection_ids[i].replaceAll("\"", ""));//去掉双引号；
						// Module "0" makes getData add comment and like counts and author fields;
						// ids whose lookup returns nothing are left out of the list.
						message_id.put("module", "0");
						List<Map<String, Object>> item = getData(message_id,"desc");
						if(item.size()>0){
							list.add(item.get(0));
						}
					}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return list;
		}
		
		/**
		 * Posts the caller's JSON unchanged and returns the code, or -1.
		 */
		public int delMessage(JSONObject json) {			
			int code = -1;
			try {
				JSONObject jsonobj = new JSONObject(HttpUtil.doPostJson(HttpConstants.HTTP_DEL_MESSAGES, json.toString()));
				code = jsonobj.getInt("code");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;	
		}
		
		/**
		 * Sends userID, oldpwd and the new pwd synchronously; the return value is the server code,
		 * or -1.
		 */
		public int updatePwd(String userID,String oldPwd,String newPwd) {		
			JSONObject updatePassword = new JSONObject();
			int code = -1;
			try {				
				updatePassword.put("userID", userID);
				updatePassword.put("oldpwd", oldPwd);
				updatePassword.put("pwd", newPwd);
				
				JSONObject jsonobj = new JSONObject(HttpUtil.doPostJson(HttpConstants.HTTP_UPDATE_PWD, updatePassword.toString()));
				code = jsonobj.getInt("code");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;
					
		}
		
		/**
		 * Lists one user's messages of one module from a reply that already carries author fields,
		 * so no per-item lookups are made. title comes from fatitle, and both building and
		 * msg_building come from famsg_building. Any JSON error discards everything and returns
		 * null, unlike the other list methods.
		 */
		public List<Map<String,Object>> getMessageByUserAndModule(String userID, int module){
		    List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		    JSONObject condition = new JSONObject();
            try {               
                condition.put("userID", userID);
                condition.put("module", module);
                
                JSONObject result = new JSONObject(HttpUtil.doPostJson(HttpConstants.HTTP_GET_LIST_BY_MODULE, condition.toString()));
                
                JSONArray datas = result.getJSONArray("msgList");
                
                for(int i=0;i<datas.length();i++){
                    JSONObject item = datas.getJSONObject(i);
                    Map<String, Object> newMap = new HashMap<String, Object>();
                    
                    newMap.put("id", item.getString("id"));
                    newMap.put("father", item.getString("father"));
                    newMap.put("user", item.getString("user"));
                    newMap.put("title", item.getString("fatitle"));
                    newMap.put("detail", item.getString("detail"));                 
                    
                    newMap.put("module", item.getString("module"));
                    newMap.put("date", item.getString("date"));
                    newMap.put("time", item.getString("time"));                                 
                    newMap.put("timestamp", item.getString("timestamp"));                 
                    newMap.put("country", item.getString("country"));
                    newMap.put("province", item.getString("province"));
                    newMap.put("city", item.getString("city"));  
                    newMap.put("area", item.getString("area"));
                    newMap.put("address", item.getString("address"));
                    newMap.put("building", item.getString("famsg_building"));
                    newMap.put("lng", item.getString("lng"));
                    newMap.put("lat", item.getString("lat"));
                    newMap.put("id", item.getString("id"));
                    
                    newMap.put("pic1", item.getString("pic1"));                         
                    newMap.put("pic2", item.getString("pic2"));
                    newMap.put("pic3", item.getString("pic3"));
                    newMap.put("pic4", item.getString("pic4"));
                    newMap.put("audio", item.getString("audio"));
                    newMap.put("audio_length", item.getString("audio_length"));                 
                    
                    newMap.put("msg_province", item.getString("msg_province"));
                    newMap.put("msg_city", item.getString("msg_city"));
                    newMap.put("msg_district", item.getString("msg_district"));
                    newMap.put("msg_address", item.getString("msg_address"));
                    newMap.put("msg_building", item.getString("famsg_building"));
                    newMap.put("msg_lng", item.getString("msg_lng"));
                    newMap.put("msg_lat", item.getString("msg_lat")); 
                    
                    newMap.put("name", item.getString("name"));
                    // headpic is built from HttpConstants.HTTP_DOWNLOWN_FILE, as in getUserInfo.
                    newMap.put("headpic", HttpConstants.HTTP_DOWNLOWN_FILE+item.getString("headpic"));
                    newMap.put("color", item.getString("color"));
                    
                    Log.e("diankan", "name is "+newMap.get("name"));
                    Log.e("diankan","headpic is " + newMap.get("headpic"));
                    
                    list.add(newMap);
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }
		        
		    return list;
		}
		
		/**
		 * Returns a new list of three fixed user ids on each call, without making any request or
		 * touching the database.
		 */
		public List<String> getAdminUsers(){
            List<String> list = new ArrayList();
            list.add("13800000001");
            list.add("13800000002");
            list.add("13800000003");
		    
		    return list;
		}
		
		/**
		 * Removes one message from the signed-in user's history, so DianKan.mUserInfo must be set.
		 * Always returns 0, whether or not a row matched.
		 */
		public int delHistory(String id) {	
		    Log.i("devlog", "delHistory");
            
            mDb.execSQL("delete from History where id=? and login_id=?", new Object[]{id, DianKan.mUserInfo.userID});         
            return 0;                    
        } 
		
		/**
		 * Deletes every History row for all login ids, not only the current user's, and returns 0.
		 */
		public int delAllHistory() {    
            Log.i("devlog", "delAllHistory");
            
            mDb.execSQL("delete from History");         
            return 0;                    
        } 
		
		/**
		 * Records a viewed message for the signed-in user, keyed by id and login_id. map must hold
		 * a non-null id, read_time must be a String or null, and DianKan.mUserInfo must be set.
		 */
		public void saveHistory(Map map) {	
			String mapID = map.get("id").toString();
			String loginId = DianKan.mUserInfo.userID;
			Cursor cs = mDb.query(false, "History", null, "id=? and login_id=?", new String[]{mapID, loginId}, null, null, null, null);
			
			//History表中，一条login_id对应的id都只有一条数据，如果第二次浏览某条消息(id)，只需要更新它的read_time
			ContentValues contentValues = new ContentValues();
			// contentValues starts with only read_time, which is all the update branch writes; the
			// insert branch adds the other fields to it.
			contentValues.put("read_time", (String)map.get("read_time"));
			
			// A null cursor is handled the same way as a cursor with no rows: a full row is
			// inserted.
			if(cs==null || cs.getCount()==0){
                contentValues.put("id",(String)map.get("id"));

                // Absent or null entries are left out of the row. Values are stored through
                // toString, so numbers and booleans become text.
                if(map.get("date")!=null){
                    contentValues.put("date", map.get("date").toString());   
                }
                if(map.get("time")!=null){
                    contentValues.put("time", map.get("time").toString());                    
                }
                if(map.get("timestamp")!=null){
                     contentValues.put("timestamp", map.get("timestamp").toString());
                }                                   
                                
                if(map.get("title")!=null){
                    contentValues.put("title",map.get("title").toString());
                }
                if(map.get("detail")!=null){
                    contentValues.put("detail",map.get("detail").toString());  
                }
                if(map.get("country")!=null){                   
                    contentValues.put("country", map.get("country").toString());  
                }
                if(map.get("province")!=null){
                    contentValues.put("province",map.get("province").toString());  
                }
                
                if(map.get("city")!=null){
                    contentValues.put("city",map.get("city").toString());  
                }
                if(map.get("area")!=null){
                    contentValues.put("area",map.get("area").toString());  
                }
                
                if(map.get("address")!=null){
                    contentValues.put("address",map.get("address").toString());    
                }
                if(map.get("building")!=null){
                    contentValues.put("building",map.get("building").toString());  
                }
                
                if(map.get("lng")!=null){
                    contentValues.put("lng",map.get("lng").toString());    
                }
                if(map.get("lat")!=null){
                    contentValues.put("lat",map.get("lat").toString());    
                }
                
                if(map.get("user")!=null){
                    contentValues.put("user",map.get("user").toString());  
                }
                
                if(map.get("father")!=null){
                    contentValues.put("father",map.get("father").toString());  
                }
                if(map.get("module")!=null){
                    contentValues.put("module",map.get("module").toString());
                }   
                
                if(map.get("name")!=null){
                    contentValues.put("name",map.get("name").toString());
                }
                
                if(map.get("msg_country")!=null){
                    contentValues.put("msg_country",map.get("msg_country").toString());
                }
                
                if(map.get("msg_province")!=null){
                    contentValues.put("msg_province",map.get("msg_province").toString());
                }				                	

                if(map.get("msg_city")!=null){
                    contentValues.put("msg_city",map.get("msg_city").toString());
                }				                		
                
                if(map.get("msg_district")!=null){
                    contentValues.put("msg_district",map.get("msg_district").toString());
                }       
                if(map.get("msg_address")!=null){
                    contentValues.put("msg_address",map.get("msg_address").toString());
                }
                if(map.get("msg_building")!=null){
                    contentValues.put("msg_building",map.get("msg_building").toString());
                }               
                if(map.get("msg_lng")!=null){
                    contentValues.put("msg_lng",map.get("msg_lng").toString());
                }
                if(map.get("msg_lat")!=null){
                    contentValues.put("msg_lat",map.get("msg_lat").toString());
                }
                
                if(map.get("headpic")!=null){
                    contentValues.put("headpic",map.get("headpic").toString());
                }
                if(map.get("audio_length")!=null){
                    contentValues.put("audio_length",map.get("audio_length").toString());
                }				                		
                
                if(map.get("read_time")!=null){
                    contentValues.put("read_time",map.get("read_time").toString());
                }
                
                if(map.get("commentcount")!=null){
                    contentValues.put("commentcount",map.get("commentcount").toString());
                }
                if(map.get("likecount")!=null){
                    contentValues.put("likecount",map.get("likecount").toString());
                }				                	

                if(map.get("pic1")!=null){
                    contentValues.put("pic1",map.get("pic1").toString());
                }				                		
                
                if(map.get("pic2")!=null){
                    contentValues.put("pic2",map.get("pic2").toString());
                }       
                if(map.get("pic3")!=null){
                    contentValues.put("pic3",map.get("pic3").toString());
                }
                if(map.get("pic4")!=null){
                    contentValues.put("pic4",map.get("pic4").toString());
                }               
                
                if(map.get("audio")!=null){
                    contentValues.put("audio",map.get("audio").toString());
                }
                // login_id comes from the current user, not from the map, which ties the row to
                // whoever is signed in when it is saved.
                contentValues.put("login_id",DianKan.mUserInfo.userID);
                mDb.insert("History",null,contentValues);
			}else{
			    mDb.update("History", contentValues, "id=? and login_id=?", new String[]{mapID, DianKan.mUserInfo.userID});
			}
			// The cursor is closed after the write in both branches.
			if(cs!=null){
			    cs.close();
			}
						               
        }
		
		/**
		 * Reads the signed-in user's History rows and maps each column back to the keys getData
		 * produces, without secret or like_self. Rows are ordered by SQLite's comparison of the
		 * stored read_time values.
		 */
		public List getHistory() {		
		
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
								
				 String order = "read_time desc ";//按照阅读时间排序，最近浏览的在前面		  
				 Cursor cs = mDb.query(false, "History", null, "login_id=?", new String[]{DianKan.mUserInfo.userID}, null, null, order, null);
				 // The loop walks getCount rows from the first, moving forward after each map is
				 // built; with zero rows the loop body never runs.
				 cs.moveToFirst();
				 Log.e("test","the cout is "+cs.getCount());
				
				 for(int i = 0; i<cs.getCount(); i++){					
            	     Log.i("devlog", "DianKan.mUserInfo.userID:"+DianKan.mUserInfo.userID);
                     Log.i("devlog", "cs.getColumnIndex(\"user\"): "+cs.getString(cs.getColumnIndex("user")));
            	     Log.i("devlog", "get data detail is "+cs.getString(cs.getColumnIndex("detail")));	 
       
            	     Log.i("devlog", "get data name is "+cs.getString(cs.getColumnIndex("name")));	
            	             	     
        	         Map<String, Object> newMap = new HashMap<String, Object>();                
                
                     newMap.put("user", cs.getString(cs.getColumnIndex("user")));
                     newMap.put("title", cs.getString(cs.getColumnIndex("title")));
                     newMap.put("detail",  cs.getString(cs.getColumnIndex("detail")));
                                         
                     newMap.put("module", cs.getString(cs.getColumnIndex("module")));
                     newMap.put("date", cs.getString(cs.getColumnIndex("date")));
                     newMap.put("time", cs.getString(cs.getColumnIndex("time")));
                     newMap.put("timestamp", cs.getString(cs.getColumnIndex("timestamp")));
                     newMap.put("country", cs.getString(cs.getColumnIndex("country")));
                     newMap.put("province", cs.getString(cs.getColumnIndex("province")));
                     newMap.put("city", cs.getString(cs.getColumnIndex("city")));
                     newMap.put("area", cs.getString(cs.getColumnIndex("area")));
                     newMap.put("address", cs.getString(cs.getColumnIndex("address")));
                     newMap.put("building", cs.getString(cs.getColumnIndex("building")));              
                     newMap.put("lng", cs.getString(cs.getColumnIndex("lng")));
                     newMap.put("lat", cs.getString(cs.getColumnIndex("lat")));                  
                     newMap.put("id", cs.getString(cs.getColumnIndex("id")));
                     
                     newMap.put("msg_province", cs.getString(cs.getColumnIndex("msg_province")));
                     newMap.put("msg_city", cs.getString(cs.getColumnIndex("msg_city")));
                     newMap.put("msg_district", cs.getString(cs.getColumnIndex("msg_district")));
                     newMap.put("msg_address", cs.getString(cs.getColumnIndex("msg_address")));
                     newMap.put("msg_building", cs.getString(cs.getColumnIndex("msg_building")));                           
                     newMap.put("msg_lng", cs.getString(cs.getColumnIndex("msg_lng")));
                     newMap.put("msg_lat", cs.getString(cs.getColumnIndex("msg_lat"))); 
                     
                     newMap.put("name", cs.getString(cs.getColumnIndex("name")));
                     newMap.put("headpic", cs.getString(cs.getColumnIndex("headpic")));				                
                     
                     newMap.put("commentcount", cs.getString(cs.getColumnIndex("commentcount")));
                     newMap.put("likecount", cs.getString(cs.getColumnIndex("likecount")));                            
                     
                     newMap.put("pic1", cs.getString(cs.getColumnIndex("pic1")));                            
                     newMap.put("pic2", cs.getString(cs.getColumnIndex("pic2")));
                     newMap.put("pic3", cs.getString(cs.getColumnIndex("pic3")));
                     newMap.put("pic4", cs.getString(cs.getColumnIndex("pic4")));
                     newMap.put("audio", cs.getString(cs.getColumnIndex("audio")));
                     newMap.put("audio_length", cs.getString(cs.getColumnIndex("audio_length")));
                     
                     cs.moveToNext();
                     list.add(newMap);
				 }	
				
				 Log.i("devlog", "list.size:"+list.size());
				 cs.close();
				return list;
		}
		
		/**
		 * Adds a saved place unless a row with the same building already exists; an existing row
		 * keeps its old province, city, district and coordinates. The parameters take lat before
		 * lng.
		 */
		public void addOfftenLocation(String province,String city,String district,String building,String lat,String lng) {	
		    
		    String selection = "building=?";
		    
		    Cursor cs = mDb.query(false, "Location", null, selection, new String[]{building}, null, null, null, null);  
		    ContentValues contentValues = new ContentValues();	    
		    if(cs==null||cs.getCount()==0){
    		    contentValues.put("province", province);
                contentValues.put("city", city);                    
                contentValues.put("district", district);
                contentValues.put("building", building);
                contentValues.put("lng", lng);
                contentValues.put("lat", lat);
                Log.e("test", "add offten locations");
                mDb.insert("Location", null, contentValues);
		    }       
		    if(cs!=null){
		        cs.close();
		    }
        }
		
		/**
		 * Returns every Location row, in the order the query yields them, as string maps with
		 * province, city, district, building, lng and lat.
		 */
		public List<Map<String, String>> getOfftenLocations() {		
		    
		    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            
             Cursor cs = mDb.query(false, "Location", null, null, null, null, null, null, null);
             cs.moveToFirst();
             Log.e("test","the cout is "+cs.getCount());
             
             for(int i = 0; i<cs.getCount(); i++){                  
                 Map<String, String> newMap = new HashMap<String, String>();                
                 
                 newMap.put("province", cs.getString(cs.getColumnIndex("province")));
                 newMap.put("city", cs.getString(cs.getColumnIndex("city")));
                 newMap.put("district", cs.getString(cs.getColumnIndex("district")));
                 newMap.put("building",  cs.getString(cs.getColumnIndex("building")));  
                 newMap.put("lng", cs.getString(cs.getColumnIndex("lng")));
                 newMap.put("lat", cs.getString(cs.getColumnIndex("lat")));                 
                 
                 cs.moveToNext();
                 list.add(newMap);
             }  
             cs.close();
            
            return list;
        }
		
		/**
		 * Deletes all rows whose building equals the argument and returns 0 regardless of how many
		 * rows matched.
		 */
		public int delOfftenLocation(String building) {	
		    Log.i("devlog", "delOfftenLocation");
            
            mDb.execSQL("delete from Location where building=?", new Object[]{building});         
            return 0;                    
        }       
	
}
