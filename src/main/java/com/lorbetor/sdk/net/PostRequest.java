/*
 * Sends multipart HTTP POST requests through the retrying sendHttpRequest inherited from
 * RequestBase, and every body starts with the globalparam part from createMultipartEntity.
 * postText posts arbitrary string fields to a caller's URL and returns the body of a 200 response,
 * turning every error into null. postFileId posts fixed metadata for an uploaded file id to the
 * upload server URL, parses the JSON reply and returns its rsid, and passes network and parse
 * errors on to the caller.
 */
package com.lorbetor.sdk.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorbetor.sdk.helper.TimerVideoRecordHelper;
import com.lorbetor.sdk.utils.LOG;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class PostRequest extends RequestBase {
	private static final String TAG = "PostRequest";

	public String postText(String url, Map<String, String> paramMap) {
		String resultString = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			MultipartEntity multiPartEntity = createMultipartEntity();
			
			// A null or empty map still sends a body holding only the globalparam part.
			if (paramMap != null && !paramMap.isEmpty()) {
				for (Map.Entry<String, String> entry : paramMap.entrySet()) {
					multiPartEntity.addPart(entry.getKey(), new StringBody(
							entry.getValue(), DEFAULT_CHARSET));
				}
			}

			httpPost.setEntity(multiPartEntity);
			HttpResponse responseEntity = sendHttpRequest(httpPost);
			// Any status other than 200 leaves the result null without a log line, and any
			// exception is caught and logged below, so callers only ever see a string or null.
			if (responseEntity.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// there exists data to be
				// fetched
				HttpEntity detailEntity = responseEntity.getEntity();
				resultString = EntityUtils.toString(detailEntity, "UTF-8");
				
				detailEntity.consumeContent();
			}
		} catch (Exception e) {
			LOG.e(TAG, "postText : " + e.getMessage());
		}

		return resultString;
	}
	
	  /**
	   * 提交文件
	   * 
	   * @param fileId
	   * @param pkg
	   * @param appname
	   * @param title
	   * @return rsid or null
	 * @throws IOException 
	 * @throws SocketTimeoutException 
	 * @throws ClientProtocolException 
	 * @throws SSLException 
	 * @throws SocketException 
	   */
	  public String postFileId(String fileId,String pkg,String appname,String title) throws SocketTimeoutException, ClientProtocolException, SocketException, SSLException, IOException {
		  // Delegates with an empty description.
		  return postFileId(fileId, pkg, appname, title, "");
	  }
	  
	  public String postFileId(String fileId,String pkg,String appname,String title,String desc) throws SocketTimeoutException, ClientProtocolException, SocketException, SSLException, IOException
	  {
	    // A null or empty fileId returns null before any request is built.
	    if(TextUtils.isEmpty(fileId))
	      return null;
	    
	    String responseID = null,url = ServerURL.getUploadServer();
	    
	    HttpPost httpPost = new HttpPost(url);
	    MultipartEntity multiPartEntity = createMultipartEntity();
	    
	    try {
			multiPartEntity
					.addPart("title", new StringBody(title, DEFAULT_CHARSET));
		    multiPartEntity.addPart("desc", new StringBody(desc, DEFAULT_CHARSET));
		    multiPartEntity.addPart("count", new StringBody("1", DEFAULT_CHARSET));
		    // The duration is whatever the TimerVideoRecordHelper singleton holds at the moment
		    // this runs.
		    multiPartEntity.addPart("video_len", new StringBody(TimerVideoRecordHelper.getInstance().getDuration() + "", DEFAULT_CHARSET));
		    multiPartEntity.addPart("app_pkg", new StringBody(pkg, DEFAULT_CHARSET));
		    multiPartEntity.addPart("app_cnname", new StringBody(appname, DEFAULT_CHARSET));
		    multiPartEntity.addPart("dstype", new StringBody("4", DEFAULT_CHARSET));
		    multiPartEntity.addPart("qiyi_fid", new StringBody(fileId, DEFAULT_CHARSET));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	    
	    httpPost.setEntity(multiPartEntity);
	    HttpResponse responseEntity = sendHttpRequest(httpPost);
	    int statusCode = responseEntity.getStatusLine().getStatusCode();
	     
	    LOG.d(TAG, "postFile: statusCode="+statusCode );
	  
	    if (statusCode == HttpStatus.SC_OK) {
	      // there exists data to be fetched
	      HttpEntity detailEntity = responseEntity.getEntity();
	      
	      String data = "";
		try {
			// Unlike postText, no charset is passed here, and parse or I/O errors are rethrown to
			// the caller.
			data = EntityUtils.toString(detailEntity);
		} catch (ParseException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	      
	      LOG.d(TAG, "postFileId: "+data);
	      
	      try {
			// Releasing the content is best-effort, and a failure here does not stop the reply
			// being parsed.
			detailEntity.consumeContent();
		} catch (IOException e) {
			e.printStackTrace();
		}
	      
	     // rsid is returned only when the JSON reply has that key; a reply without it, or a status
	     // other than 200, gives null.
	     JSONObject jsonObj = JSON.parseObject(data);
	     if(jsonObj.containsKey("rsid"))
	     {
	      responseID = jsonObj.getString("rsid");
	     }
	    }
	    
	    return responseID;
	  }
	}
