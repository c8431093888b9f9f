/*
 * Sends POST requests to the SDK server and turns the replies into domain objects. doRequest
 * encodes the parameter with Encrypt, gzips it with compress, posts it and tries once more on
 * failure. It hands back the open response stream, which unzip gunzips and decodes through
 * Encrypt. The callers then read the resulting JSON in one of three ways: by hand for the
 * announcement, with Gson for the gift list, or through the domain object's own parse methods for
 * gift details. doRequesttwo posts raw bytes and serves image downloads. A single shared instance
 * keeps the first Context it is given and one Gson.
 */
package com.game.sdk.util;

import android.content.Context;

import com.game.sdk.domain.AnnouncementType;
import com.game.sdk.domain.GetLibao;
import com.game.sdk.domain.Libao;
import com.game.sdk.domain.LibaoDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataImpl {
	/**
	 * Created lazily by getInstance without synchronization, and shared by every caller after
	 * that.
	 */
	private static GetDataImpl instance;
	private Context ctx;
	private Gson gson = new Gson();

	private GetDataImpl(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * After the first call the ctx argument is ignored, so every later request uses the Context
	 * passed the first time.
	 */
	public static GetDataImpl getInstance(Context ctx) {
		if (instance == null) {
			instance = new GetDataImpl(ctx);
		}
		return instance;
	}

	public void test() {
		InputStream inputStream = this.doRequest(
				"http://192.168.0.159/web/test7.php", "ssss//!~@ssssssss12312淡定");
		String data = parseIs2Str(inputStream);
		Encrypt.decode(data);
	}

	// 下载图片
	public InputStream getImgFromNet(String url) {
		return doRequesttwo(url, null);
	}

	public AnnouncementType getGameAnnouncement(String param)
			throws JSONException {
		AnnouncementType result = new AnnouncementType();
		String data;
		// If both attempts fail, is is null, unzip returns null and this method returns null.
		InputStream is = this.doRequest(Constants.URL_GAME_ANNOUNCEMENT, param);

		String decodData = unzip(is);
		if (decodData != null) {
			JSONObject jObject = new JSONObject(decodData);

			if (!jObject.isNull("code")) {

				jObject.getInt("code");

			}
			// A missing or JSON-null data field becomes "", which makes the result null below, the
			// same as having no response.
			if (jObject.isNull("data")) {
				data = "";
			} else {
				data = jObject.getString("data");
			}

			if (!jObject.isNull("msg")) {
				jObject.getString("msg");

			}
			// data is itself a JSON string holding four announcement fields; each missing one
			// becomes "" rather than null.
			if (!"".equals(data)) {
				JSONObject jObject2 = new JSONObject(data);
				//正式公告
				result.official = jObject2.isNull("official") ? "" : jObject2
						.getString("official");
				//个人公告
				result.person = jObject2.isNull("person") ? "" : jObject2
						.getString("person");
				//多游公告
				result.multigame = jObject2.isNull("multigame") ? "" : jObject2
						.getString("multigame");
				//游戏公告
				result.game = jObject2.isNull("game") ? "" : jObject2
						.getString("game");
			} else {
				result = null;
			}

		} else {
			result = null;
		}
		return result;
	}

	public List<Libao> getGameLibao(String param) throws JSONException {
		 InputStream is = doRequest(Constants.URL_GAME_LIBAO,
		 param);
		List<Libao> list = new ArrayList<Libao>();

		String decodData = unzip(is);

		if (decodData != null) {

			JSONObject jObject = new JSONObject(decodData);

			if (!jObject.isNull("code")) {

				jObject.getInt("code");

			}

			String data;
			if (jObject.isNull("data")) {
				data = "";
			} else {
				data = jObject.getString("data");
			}

			if (!jObject.isNull("msg")) {
				jObject.getString("msg");

			}
			// Callers can get three outcomes: null when there is no reply or no data, the parsed
			// list, or the empty list from above if Gson throws, since that exception is
			// swallowed.
			if (!"".equals(data)) {
				try {

					list = gson.fromJson(data, new TypeToken<List<Libao>>() {
					}.getType());

				} catch (Exception e) {
				}
			} else {
				list = null;
			}
		} else {
			list = null;
		}

		return list;
	}

	/**
	 * Always returns a non-null LibaoDetail. With no reply or a JSONException, its fields stay as
	 * the constructor left them.
	 */
	public LibaoDetail getGameLibaoDetail(String param) {
		InputStream is = this.doRequest(Constants.URL_GAME_LIBAO_DETAIL, param);
		LibaoDetail libaoDetail = new LibaoDetail();
		try {

			String decodData = unzip(is);
			if (decodData != null) {
				JSONObject jsonObject = new JSONObject(decodData);
				// The whole reply goes to parseCommonJsonToStr first, then parseJsonToStr is
				// called; getLibao uses the same order.
				libaoDetail.parseCommonJsonToStr(jsonObject);

				libaoDetail.parseJsonToStr();
			}
		} catch (JSONException e) {
		}

		return libaoDetail;
	}

	public GetLibao getLibao(String param) {
		// Posts to the same detail URL as getGameLibaoDetail, but parses the reply into GetLibao.
		InputStream is = this.doRequest(Constants.URL_GAME_LIBAO_DETAIL, param);
		GetLibao getLibao = new GetLibao();

		try {
			String decodData = unzip(is);

			if (decodData != null) {
				JSONObject jsonObject = new JSONObject(decodData);
				getLibao.parseCommonJsonToStr(jsonObject);
				getLibao.parseJsonToStr();
			}
		} catch (JSONException e) {
		}

		return getLibao;
	}

	/** 获取InputStream，参数先加密再gzip压缩 */
	public InputStream doRequest(String url, String param) {
		InputStream is = null;
		// When NetworkImpl gives no client, no request is made and null is returned.
		HttpClient client = NetworkImpl.getHttpClient(ctx);

		// 构建post请求对象
		if (client != null) {
			HttpPost post = new HttpPost(url);
			post.setHeader("content-type", "text/html");
			HttpEntity requestEntity;

			// A null param sends a POST with no body.
			if (param != null) {

				String ret = Encrypt.encode(param);
				// getBytes uses the platform default charset.
				byte[] alldata = ret.getBytes();
				// 压缩加密后的参数
				requestEntity = new ByteArrayEntity(compress(alldata));

				// 将参数设置给post请求对象
				post.setEntity(requestEntity);

			}

			// 最多请求两次，每次失败后等待3秒
			for (int i = 0; i < 2; i++) {
				try {
					// On a 200 status the content stream is returned unread, so the caller must
					// read it; unzip does so.
					HttpResponse response = client.execute(post);

					// A status other than 200 falls through to consume and a retry; only
					// exceptions lead to the dialog being dismissed.
					if (response.getStatusLine().getStatusCode() == 200) {

						HttpEntity httpEntity = response.getEntity();

						// 从里面获取具体的内容主体
						is = httpEntity.getContent();
						break;
					}
					// 释放连接，以便重试
					EntityUtils.consume(response.getEntity());
				} catch (ClientProtocolException e) {
					Logger.msg("网络连接异常1 ClientProtocolException");
					e.printStackTrace();
					// Dismisses the dialog only after the second and last attempt fails.
					if (i == 1) {
						DialogUtil.dismissDialog();
					}
				} catch (SocketTimeoutException e) {
					// This clause must stay before the IOException clause, because
					// SocketTimeoutException is a subclass of it and would otherwise be
					// unreachable.
					Logger.msg("网络连接异常2 SocketTimeoutException");
					e.printStackTrace();
					if (i == 1) {
						DialogUtil.dismissDialog();
					}
				} catch (IOException e) {
					Logger.msg("网络连接异常3 IOException");
					e.printStackTrace();
					if (i == 1) {
						DialogUtil.dismissDialog();
					}
				}
				try {
					// The sleep runs after every failed attempt, including the last one, so two
					// failures block the calling thread for about 6 seconds plus request time.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				}
			}
		}

		return is;
	}


	/** 获取InputStream，参数原样发送 */
	public InputStream doRequesttwo(String url, String param) {
		InputStream is = null;
		// Uses the same two-attempt loop as doRequest, but sends param as plain bytes with no
		// encoding or gzip, and never dismisses the dialog.
		HttpClient client = NetworkImpl.getHttpClient(ctx);

		// 构建post请求对象
		if (client != null) {
			HttpPost post = new HttpPost(url);
			post.setHeader("content-type", "text/html");
			HttpEntity requestEntity;

			if (param != null) {

				byte[] alldata = param.getBytes();
				requestEntity = new ByteArrayEntity(alldata);

				// 将参数设置给post请求对象
				post.setEntity(requestEntity);

			}

			for (int i = 0; i < 2; i++) {
				try {
					HttpResponse response = client.execute(post);

					if (response.getStatusLine().getStatusCode() == 200) {

						HttpEntity httpEntity = response.getEntity();

						// 从里面获取具体的内容主体
						is = httpEntity.getContent();
						break;
					}
					// 释放连接，以便重试
					EntityUtils.consume(response.getEntity());
				} catch (ClientProtocolException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				} catch (IOException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Logger.msg("网络连接异常");
					e.printStackTrace();
				}
			}
		}

		return is;
	}

	/*
	 * 获取InputStream中的字符串
	 */
	public String parseIs2Str(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// 创建一个块大小的byte数组。
		byte[] datas = new byte[1024];
		int len = 0;// 记录块读取的字节数。
		try {
			// is must be non-null, since a NullPointerException here is not caught. Only out is
			// closed; the input stream is left open.
			while ((len = is.read(datas)) != -1) {
				out.write(datas, 0, len);
			}
			// 将stream转换成字符串
			String json = new String(out.toByteArray());
			return json;

		} catch (ClientProtocolException e) {
			Logger.msg("网络连接异常");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.msg("网络连接异常");
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Logger.msg("网络连接异常");
				e.printStackTrace();
			}
		}
		return null;
	}

	/*
	 * 获取InputStream中的字符串，去除空白后解密
	 */
	public String parseIs3Str(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// 创建一个块大小的byte数组。
		byte[] datas = new byte[1024];
		int len = 0;// 记录块读取的字节数。

		try {
			while ((len = is.read(datas)) != -1) {
				out.write(datas, 0, len);
			}
			// 将stream转换成字符串
			String json = new String(out.toByteArray());

			String data2 = "";
			if (json != null) {
				// The \s* alternative matches every whitespace run, so all spaces, tabs, CRs and
				// LFs are stripped before decoding. For example, "ab c\n" becomes "abc".
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(json);
				data2 = m.replaceAll("");
			}
			Logger.msg("service response data:" + data2);
			// Any exception from decoding is caught below, and the method then returns null.
			String decodData = Encrypt.decode(data2);

			return decodData;

		} catch (IOException e) {
			Logger.msg("数据获取异常");
			e.printStackTrace();
		} catch (NullPointerException e) {
			Logger.msg("数据获取异常");
			e.printStackTrace();
		} catch (Exception e) {
			Logger.msg("数据获取异常");
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns null if compression throws, and doRequest then passes that null to ByteArrayEntity.
	 */
	public static byte[] compress(byte[] data) {
		byte[] output;
		byte[] input = data;
		try {

			// 创建包含指定内容的新的字节数组输入流。
			ByteArrayInputStream bais = new ByteArrayInputStream(input);
			// 创建一个新的 byte 数组输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			compress(bais, baos); // 压缩数据。
			output = baos.toByteArray(); // 取出压缩后的字节数组
			// The bytes are already copied by toByteArray; flushing and closing byte-array streams
			// have no effect.
			baos.flush(); // 刷新此输出流
			baos.close(); // 关闭输出流
			bais.close(); // 关闭输入流
		} catch (Exception e) {
			output = null;
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * gzip压缩字节流
	 * 
	 * @param is
	 * @param os
	 * @throws Exception
	 */

	public static void compress(InputStream is, OutputStream os)
			throws Exception {

		// 使用默认缓冲区大小创建新的输出流。
		GZIPOutputStream gos = new GZIPOutputStream(os);

		int count;
		byte data[] = new byte[1024];
		// 将字节写入块数组。count为读取的字节数
		while ((count = is.read(data, 0, data.length)) != -1) { // 从偏移量0开始
			gos.write(data, 0, count); // 从偏移量 0 开始所有字节
		}
		// 完成写入此流的压缩数据
		gos.finish();
		// finish has already written the gzip trailer. close also closes os, which is harmless for
		// the byte-array stream compress(byte[]) passes in.
		gos.close();
	}

	/**
	 * Expects a gzip body; a stream that is not gzip makes the GZIPInputStream constructor throw
	 * IOException, which is caught so the method returns null.
	 */
	public static String unzip(InputStream instream) {
		String decodData = null;
		try {
			if (instream != null) {

				// 使用默认缓冲区大小创建新的输入流。
				GZIPInputStream gzin = new GZIPInputStream(
						new BufferedInputStream(instream));
				Logger.msg("kd 文件解压中1。。。");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int len;
				byte[] buf = new byte[1024];
				// GZIPInputStream returns -1 at the end, so a test of > 0 stops at the same point
				// with a non-empty buffer.
				while ((len = gzin.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				// Closing gzin also closes the wrapped response stream.
				gzin.close();
				out.close();
				// The gunzipped bytes are turned into a string with the default charset, then
				// decoded through Encrypt.
				String decodData2 = new String(out.toByteArray());
				decodData = Encrypt.decode(decodData2);
				Logger.msg("service Encrypt data:" + decodData);
				return decodData;

			} else {
				Logger.msg("没有输入流========");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when instream is null or reading fails, so the result is null.
		return decodData;
	}

}
