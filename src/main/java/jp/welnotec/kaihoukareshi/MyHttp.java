/*
 * Builds a URL with Uri.Builder, sends one GET or POST through Apache HttpClient, and keeps the
 * response so its body can be read as bytes, a private file, a string or a Bitmap. Calls go in
 * this order: setAdress, then addGETParam or addPOSTParam, then GET or POST, then a getter, and
 * finally shutDown or release. Each request begins with shutDown, which drops the previous
 * response and closes the previous client's connections, so a body must be read before the next
 * request is sent. The getters read the body only when the status is 200, and a streamed body can
 * be read only once, so use just one getter per response.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MyHttp {
	/**
	 * Given in milliseconds and used as both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 5000;

	private String mUri = null;
	private Uri.Builder mUriBuilder;
	/**
	 * Holds the raw query built so far. It is set as an encoded query, so values pass through
	 * unescaped: adding ("a","1") and then ("b","x y") gives "a=1&b=x y" exactly as written.
	 */
	private String mGetParams = null;
	private List<NameValuePair> mPostParams = new ArrayList<NameValuePair>();
	private String mPostEncode = HTTP.UTF_8;
	private HttpResponse mResponse = null;
	private HttpClient mHttpClient = null;

	public void release() {
		shutDown();
		mUriBuilder = null;
		mUri = null;
		mPostParams.clear();
		mResponse = null;
	}

	/**
	 * Starts a new address and also drops all GET and POST parameters and resets the POST encoding
	 * to UTF-8.
	 */
	public String setAdress(String scheme, String authority, String path) {
		mUri = null;

		clearPOSTParams();
		clearGETParams();

		mUriBuilder = null;
		mUriBuilder = new Uri.Builder();
		mUriBuilder.scheme(scheme);
		mUriBuilder.authority(authority);
		mUriBuilder.path(path);
		mUri = mUriBuilder.toString();
		return mUri;
	}

	public String setAdress(String scheme, String authority, String port, String path) {
		mUri = null;

		clearPOSTParams();
		clearGETParams();

		mUriBuilder = null;
		mUriBuilder = new Uri.Builder();
		mUriBuilder.scheme(scheme);
		// With a null port only the authority is used; otherwise ("example.com", "8080") becomes
		// the unescaped authority "example.com:8080".
		if (port == null)
			mUriBuilder.authority(authority);
		else
			mUriBuilder.encodedAuthority( authority + ":" + port);
		mUriBuilder.path(path);
		mUri = mUriBuilder.toString();
		return mUri;
	}

	public String addGETParam(String key, String value) {
		// Before any setAdress the builder is null, and mUri is returned unchanged.
		if (mUriBuilder == null)
			return mUri;

		if (mGetParams == null)
			mGetParams = key;
		else
			mGetParams += "&" + key;
		mGetParams += "=";
		mGetParams += value;
		// Each call replaces the whole query with the full accumulated string.
		mUriBuilder.encodedQuery(mGetParams);
		mUri = mUriBuilder.toString();
		return mUri;
	}

	public void addPOSTParam(String key, String value) {
		// Parameters accumulate in order, duplicates included, until setAdress or clearPOSTParams
		// empties the list.
		mPostParams.add(new BasicNameValuePair(key, value));
	}

	public void setPOSTEncode(String postEncode) {
		mPostEncode = postEncode;
	}

	public String getPOSTEncode() {
		return mPostEncode;
	}

	public void clearPOSTParams() {
		mPostParams.clear();
		// Clearing also resets the encoding, so setPOSTEncode must be called after setAdress or
		// clearPOSTParams.
		mPostEncode = HTTP.UTF_8;
	}

	public void clearGETParams() {
		mGetParams = null;
	}

	public String getURI() {
		return mUri;
	}

	public boolean GET() {
		boolean res = false;
		shutDown();
		
		// Without an address the method returns false and creates no client.
		if(mUri == null) {
			return res;
		}
		
		//GETリクエストの作成
		HttpUriRequest request = new HttpGet(mUri);
		// HttpClientの生成
		mHttpClient = new DefaultHttpClient();
		// タイムアウトの設定
		HttpParams params = mHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// リクエストを実行、結果を取得
		try {
			// リクエスト実行
			mResponse = mHttpClient.execute(request);
			// HTTPレスポンスコードを取得
			if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				res = true;
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (Throwable t) {
			throw t;
		}
		
		return res;
	}

	public boolean POST() {
		boolean res = false;
		shutDown();
		
		if(mUri == null) {
			return res;
		}
		
		//POSTリクエストの作成
		HttpPost request = new HttpPost(mUri);
		try {
			// The parameters become a form body encoded in mPostEncode, for example a=1 and b="x
			// y" become "a=1&b=x+y".
			request.setEntity(new UrlEncodedFormEntity(mPostParams, mPostEncode));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// An unsupported encoding name empties the parameters and restores UTF-8 before the
			// method returns false.
			clearPOSTParams();
			return res;
		}
		// HttpClientの生成
		mHttpClient = new DefaultHttpClient();
		// タイムアウトの設定
		HttpParams params = mHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// リクエストを実行、結果を取得
		try {
			// リクエスト実行
			mResponse = mHttpClient.execute(request);
			// HTTPレスポンスコードを取得
			if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				res = true;
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (Throwable t) {
			throw t;
		}
		
		return res;
	}

	public byte[] getBinary() {
		//バッファサイズを10KByteに設定
		byte[] line = new byte[10240];
		int size;
		if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = mResponse.getEntity();
			try {
				InputStream in = entity.getContent();
				ByteArrayOutputStream str = new ByteArrayOutputStream();
				while(true) {
					size = in.read(line);
					// The loop stops when read returns 0 or -1, where -1 means end of stream.
					if(size > 0) {
						//サイズに応じて書き込み
						str.write(line, 0, size);
					} else {
						break;
					}
				}
				// The whole body is held in memory.
				return str.toByteArray();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public boolean getFile(Context context, String fileName) {
		boolean res = false;
		//バッファサイズを10KByteに設定
		byte[] line = new byte[10240];
		int size;
		if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = mResponse.getEntity();
			try {
				InputStream in = entity.getContent();
				// MODE_PRIVATE overwrites any existing file of that name in the app's private
				// files directory.
				FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				if(out == null) {
					//失敗時はfalseを返す
					return res;
				}
				try {
					while(true) {
						size = in.read(line);
						if(size > 0) {
							//サイズに応じて書き込み
							out.write(line, 0, size);
						} else {
							break;
						}
					}
				} finally {
					// The output file is closed even if a write throws.
					out.close();
				}
				//成功
				return true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	public String getString() {
		String res = null;
		if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = mResponse.getEntity();
			try {
				// Decodes using the charset the entity declares; without one, HttpClient 4 falls
				// back to ISO-8859-1.
				res = EntityUtils.toString(entity);
			} catch (ParseException e) {
				res = null;
				e.printStackTrace();
			} catch (IOException e) {
				res = null;
				e.printStackTrace();
			}
		}
		return res;
	}

	public Bitmap getBitmap() {
		Bitmap res = null;
		if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = mResponse.getEntity();
			try {
				InputStream in = entity.getContent();
				// decodeStream returns null when the bytes are not a decodable image.
				res = BitmapFactory.decodeStream(in);
			} catch (IllegalStateException e) {
				res = null;
				e.printStackTrace();
			} catch (IOException e) {
				res = null;
				e.printStackTrace();
			}
		}
		return res;
	}

	public void shutDown() {
		mResponse = null;
		if (mHttpClient != null) {
			// Closes the client's connections, so any response kept before this can no longer be
			// read.
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	}
}
