/*
 * Writes one log entry for the request and one for the response, at a detail set by Level. NONE
 * passes the call straight through, BASIC logs the start lines, HEADERS adds the headers, and BODY
 * adds the bodies. Request headers flagged by name and response headers flagged by value in
 * SensitiveDataFilter are left out. The bodies of auth APIs are replaced with a marker on both
 * sides. Other response bodies are masked, then pretty-printed as JSON. The response body is
 * buffered in full and read through clones, so the caller can still consume it afterwards.
 */
package com.fendadex.obberen.pad.api.interceptor;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.hjq.toast.ToastUtils;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.bridge.SensitiveDataFilter;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;

import okio.GzipSource;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

/**
 * 基于 okhttp 封装的网络请求日志打印拦截器。
 *
 * 使用方式：<br/>
 * OkHttpClient client = new OkHttpClient.Builder() <br/>
 *    .addInterceptor(new HttpLogInterceptor(HttpLogInterceptor.Logger.DEFAULT) <br/>
 *    .setLevel(Level.BODY)) <br/>
 *    .build();
 */
public class HttpLogInterceptor implements Interceptor {

  private final Logger logger;

  /**
   * volatile so a setLevel call from another thread becomes visible; intercept reads it once, so a
   * single call always uses one level.
   */
  private volatile Level level = Level.NONE;

  /**
   * Set to true by the constructor, and no setter is present.
   */
  private boolean prettyPrint;

  private static final Charset UTF8 = Charset.forName("UTF-8");

  /**
   * jsonParser and gson are both built on first use in formatJson and then reused.
   */
  private JsonParser jsonParser;

  private Gson gson;

  public HttpLogInterceptor(Logger logger) {
    this.logger = logger;
    prettyPrint = true;
  }

  /**
   * Returns true only when a Content-Encoding other than identity or gzip is present, for example
   * "br"; a missing header gives false, and gzip is decoded later for responses.
   */
  private boolean isEncodedBody(Headers headers) {
    String contentEncoding = headers.get("Content-Encoding");
    if (contentEncoding == null) {
      return false;
    }
    return !contentEncoding.equalsIgnoreCase("identity") && !contentEncoding.equalsIgnoreCase("gzip");
  }

  /**
   * byteCount is the smaller of buffer.size() and 64, so 200 gives 64. At most 16 values are
   * checked. Any ISO control that is not whitespace returns false, and so does an EOFException.
   */
  static boolean isPlainText(okio.Buffer buffer) {
    try {
      okio.Buffer prefix = new okio.Buffer();
      long byteCount = buffer.size() < 64 ? buffer.size() : 64;
      buffer.copyTo(prefix, 0, byteCount);
      for (int i = 0; i < 16; i++) {
        if (prefix.exhausted()) {
          break;
        }
        // Sixteen code points of at most four bytes each fit in the 64-byte prefix, so an
        // EOFException comes only when the whole buffer is shorter and ends in a cut multibyte
        // character.
        int codePoint = prefix.readUtf8CodePoint();
        if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
          return false;
        }
      }
      return true;
    } catch (EOFException e) {
      return false;
    }
  }

  /**
   * The two HttpUrl arguments and the code are used only in the error log line.
   */
  private String formatJson(String in, HttpUrl request, HttpUrl response, int code) {
    if (!prettyPrint) {
      return in;
    }
    if (jsonParser == null) {
      jsonParser = new JsonParser();
    }
    // Malformed text throws JsonSyntaxException and is returned quietly. Valid JSON that is not an
    // object, such as [1,2], makes getAsJsonObject throw IllegalStateException and takes the error
    // branch.
    try {
      if (gson == null) {
        gson = new GsonBuilder().setPrettyPrinting().create();
      }

      // first is \n
      return  "\n" + gson.toJson(jsonParser.parse(in).getAsJsonObject());
    } catch (JsonSyntaxException e) {
      // ignore
      return in;
    } catch (IllegalStateException | NullPointerException e) {
      // The toast appears only in debug builds; the error log is written in every build.
      if (KLConfigs.isDebug()){
        ToastUtils.show("网络回包出错，快通知运维吧！");
      }
      LogUtil.logError(" net  ", "网络回包出错 " +
              "源网址:" + request + " " +
              "返回网址:" + response + " "
              + "httpCode:" + code + " "+
              "msg:" +e.getMessage()
      );
      return in;
    }
  }

  /**
   * 设置日志打印的等级。
   *
   * @param level {@link Level}
   * @return this
   */
  public HttpLogInterceptor setLevel(Level level) {
    // A null level is rejected with a NullPointerException instead of disabling logging.
    this.level = Objects.requireNonNull(level, "level == null. Use Level.NONE instead.");
    return this;
  }

  @Override
  public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {

    Level level = this.level;

    Request request = chain.request();
    if (level == Level.NONE) {
      return chain.proceed(request);
    }

    boolean logBody = level == Level.BODY;
    // BODY implies HEADERS, so body logging always comes with header logging.
    boolean logHeaders = (level == Level.BODY || level == Level.HEADERS);

    RequestBody requestBody = request.body();
    boolean hasRequestBody = requestBody != null;

    // connection is null when the interceptor runs as an application interceptor, so the route is
    // appended only at network level.
    Connection connection = chain.connection();

    StringBuffer logInfoBuffer = new StringBuffer();

    String requestStartMessage = "请求--> "
        + request.method()
        + ' '
        + request.url()
        + (connection != null ? " " + connection.route() : "");
    if (!logHeaders && hasRequestBody) {
      // An unknown length shows up here as "-1-byte body".
      requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
    }
    logInfoBuffer.append(requestStartMessage);
    logInfoBuffer.append("\n");

    // 请求体属于敏感接口时，回包 body 同样不打印
    boolean isSensitiveRequest = false;
    if (logHeaders) {
      if (hasRequestBody) {
        // Request body headers are only present when installed as a network interceptor. Force
        // them to be included (when available) so there values are known.
        if (requestBody.contentType() != null) {
          logInfoBuffer.append("Content-Type: ");
          logInfoBuffer.append(requestBody.contentType());
          logInfoBuffer.append("\n");
        }
        // -1 means unknown; an exception from contentLength also leaves -1, so no Content-Length
        // line is written.
        long length = -1L;
        try {
          length = requestBody.contentLength();
        } catch (Exception e) {
        }
        if (length != -1) {
          logInfoBuffer.append("Content-Length: ");
          logInfoBuffer.append(length);
          logInfoBuffer.append("\n");
        }
      }

      Headers headers = request.headers();
      for (int i = 0, count = headers.size(); i < count; i++) {
        String name = headers.name(i);
        // Skip headers from the request body as they are explicitly logged above.
        if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name) && !SensitiveDataFilter.containsSensitive(name)) {
          logInfoBuffer.append(name);
          logInfoBuffer.append(": ");
          logInfoBuffer.append(headers.value(i));
          logInfoBuffer.append("\n");
        }
      }

      // With BASIC or HEADERS, or without a body, the request part ends with a bare END line.
      if (!logBody || !hasRequestBody) {
        String endMessage = "--> END " + request.method();
        logInfoBuffer.append(endMessage);
        logInfoBuffer.append("\n");
      } else if (isEncodedBody(request.headers())) {
        String  endMessage = "--> END " + request.method() + " (encoded body omitted)";
        logInfoBuffer.append(endMessage);
        logInfoBuffer.append("\n");
      } else {
        okio.Buffer buffer = new okio.Buffer();
        // Bodies of 512000 bytes or more are not copied. The buffer stays empty and still passes
        // isPlainText, so the log shows empty text with the full length in the END line.
        if (requestBody.contentLength() < 500 * 1024) {
          requestBody.writeTo(buffer);
        }

        Charset charset = UTF8;
        MediaType contentType = requestBody.contentType();
        if (contentType != null) {
          charset = contentType.charset(UTF8);
        }

        logInfoBuffer.append(("\n"));

        if (isPlainText(buffer)) {
          String bodyLog ;

          // isSensitiveRequest is set only on this BODY-level, plain-text path, and the response
          // side reads it to suppress its body as well.
          if (SensitiveDataFilter.isAuthApi(request.url().encodedPath())) {
            // 敏感接口，不打印body
            bodyLog = "**SensitiveData**";
            isSensitiveRequest = true;
          } else {
            // When contentType.charset(UTF8) gives null, the body is logged as an empty string.
            bodyLog = charset == null ? "" : buffer.readString(charset);
          }

          logInfoBuffer.append(bodyLog);
          logInfoBuffer.append("\n");
          StringBuffer info = logInfoBuffer.append("--> END ");
          info.append(request.method());
          info.append(" (");
          info.append(requestBody.contentLength());
          info.append("-byte body)");
          info.append("\n");
        } else {
          StringBuffer info = logInfoBuffer.append("--> END ");
          info.append(request.method());
          info.append(" (binary ");
          info.append(requestBody.contentLength());
          info.append("-byte body omitted)");
          info.append("\n");
        }
      }
    }

    // The request part is logged before proceeding, so it appears even when the call fails; the
    // buffer is then cleared and reused for the response.
    logger.log(logInfoBuffer.toString());
    logInfoBuffer.delete(0, logInfoBuffer.length());

    // response

    Response response;
    try {
      response = chain.proceed(request);
    } catch (Exception e) {
      // The failure line is logged from the same buffer, and the original exception is rethrown.
      StringBuffer log = logInfoBuffer.append("<-- HTTP FAILED: ")
          .append(request.url())
          .append("\n")
          .append(e.toString());
      logger.log(log.toString());
      throw e;
    }
    // These are OkHttp's timestamps for sending the request and receiving the headers, so reading
    // the body is not included.
    long tookMs = response.receivedResponseAtMillis() - response.sentRequestAtMillis();

    ResponseBody responseBody = response.body();//请求到的内容

    // With no body the size reads "0-byte"; -1 shows up as "unknown-length".
    long contentLength = responseBody != null ? responseBody.contentLength() : 0;
    String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";

    StringBuffer log = logInfoBuffer.append("回复<-- ")
        .append(response.code())
        .append(response.message().isEmpty() ? "" : (" " + response.message()))
        .append(' ')
        .append(response.request().url())
        .append(" (")
        .append(tookMs)
        .append("ms")
        .append((!logHeaders ? (", " + bodySize + " body") : ""))
        .append(')');
    log.append("\n");


    if (logHeaders) {
      Headers headers = response.headers();//响应header
      for (int i = 0, count = headers.size(); i < count; i++) {
        String headerValue= headers.value(i);
        if (SensitiveDataFilter.containsSensitive(headerValue)) {
          continue;
        }
        StringBuffer info = logInfoBuffer.append(headers.name(i))
            .append(": ")
            .append(headers.value(i));
        info.append("\n");
      }

      // HttpHeaders.hasBody returns false for, for example, HEAD responses and 204 or 304
      // responses without a length or chunked encoding.
      if (!logBody || !okhttp3.internal.http.HttpHeaders.hasBody(response)) {
        logInfoBuffer.append("<-- END HTTP");
        logInfoBuffer.append("\n");
      } else {
        if (isSensitiveRequest) {
          // 敏感接口，不打印body
          logInfoBuffer.append("<-- **SensitiveData**END HTTP");
          logInfoBuffer.append("\n");
        } else if (isEncodedBody(response.headers())) {
          logInfoBuffer.append("<-- END HTTP (encoded body omitted)");
          logInfoBuffer.append("\n");
        } else {
          okio.BufferedSource source = responseBody.source();
          // Pulls the whole body into the source's own buffer; the reads below use clones, so the
          // caller still receives every byte.
          source.request(Long.MAX_VALUE); // Buffer the entire body.
          okio.Buffer buffer = source.buffer();

          Long gzippedLength = null;
          // headers now holds response.headers(). gzippedLength keeps buffer.size() from before
          // decoding, and it is printed beside the decoded value in the END line.
          if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
            gzippedLength = buffer.size();
            // Decodes a clone, so the gzip bytes stay in the source for the caller while buffer
            // now holds the decoded copy. Example: 300 gzipped bytes decoding to 1200 log as
            // "1200-byte, 300-gzipped-byte body".
            try (GzipSource gzippedResponseBody = new GzipSource(buffer.clone())) {
              buffer = new okio.Buffer();
              buffer.writeAll(gzippedResponseBody);
            }
          }

          Charset charset = UTF8;
          MediaType contentType = responseBody.contentType();
          if (contentType != null) {
            // A null charset keeps the UTF8 default.
            Charset responseCharset = contentType.charset(UTF8);
            if (responseCharset != null) {
              charset = responseCharset;
            }
          }

          // Returns early after logging the binary size, skipping the END lines below.
          if (!isPlainText(buffer)) {
            StringBuffer logInfo = logInfoBuffer.append("\n");
            logInfo.append(
                "<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
            logInfo.append("\n");
            logger.log(logInfoBuffer.toString());
            return response;
          }

          // A length of 0 skips the body text, while -1 (unknown) still logs it.
          if (contentLength != 0) {
            // Reads a clone so buffer.size() below still reports the full decoded length.
            String logInfo = buffer.clone().readString(charset);
            if (SensitiveDataFilter.containsSensitive(logInfo)) {
              logInfo = SensitiveDataFilter.maskSensitive(logInfo);
            }

            logInfoBuffer.append("\n");
            // Masking runs before formatting, so the pretty-printed JSON already carries the
            // masked values.
            logInfo = formatJson(logInfo, request.url(), response.request().url(), response.code());
            logInfoBuffer.append(logInfo);
            logInfoBuffer.append("\n");
          }
          if (gzippedLength != null) {
            logInfoBuffer.append("<-- END HTTP ("
                + buffer.size()
                + "-byte, "
                + gzippedLength
                + "-gzipped-byte body)");
            logInfoBuffer.append("\n");
          }
          else {
            logInfoBuffer.append("\n");
            logInfoBuffer.append("<-- END HTTP ("
                    + buffer.size()
                    + "-byte body)");
            logInfoBuffer.append("\n");
          }

        }
      }
    }
    // Entries that stop after the headers (BASIC, HEADERS, no body, a sensitive or encoded body)
    // are written here too.
    logger.log(logInfoBuffer.toString());
    return response;
  }

  /**
   * Log levels.
   */
  public enum Level {
    /** No logs. */
    NONE,
    /** Logs request and response lines. */
    BASIC,
    /** Logs request and response lines and their respective headers. */
    HEADERS,
    /** Logs request and response lines and their respective headers and bodies (if present). */
    BODY
  }

  /**
   * 日志输出接口。
   */
  public interface Logger {
    /**
     * Receives each complete request or response entry as one string.
     */
    void log(String message);
    /** A {@link HttpLogInterceptor.Logger} defaults output appropriate for the current platform. */
    HttpLogInterceptor.Logger DEFAULT = new Logger() {
      @Override
      public void log(String message) {
        // The default logger forwards to NetLogger.logDebug.
        NetLogger.logDebug(message);
      }
    };
  }
}
