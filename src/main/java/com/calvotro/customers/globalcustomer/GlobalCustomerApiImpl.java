/*
 * Talks to the remote customer service over HTTP. The constructor captures the merchant ID, auth
 * token and environment and fixes the base URI. Every request adds a path to that URI plus query
 * parameters that include the merchant ID and environment name, and it sends the token as a bearer
 * header. Each read follows one pattern: execute on a fresh client, treat any status other than
 * 200 as failure, read the body as UTF-8 text, parse the JSON, and release the entity. Failures
 * are logged and yield null.
 */
package com.calvotro.customers.globalcustomer;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common2.CommonActivity;
import com.calvotro.customers.R;
import com.calvotro.customers.model.AudienceCustomer;
import com.calvotro.customers.model.AudienceStatsData;
import com.calvotro.customers.model.Cohort;
import com.calvotro.sdk.util.CloverAuth;
import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.sdk.v1.customer.CustomerConnector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalCustomerApiImpl extends GlobalCustomerApi {
  /**
   * Charset used for both response bodies and the override file.
   */
  private static final String ENCODING = "UTF-8";

  private final String merchantId;
  private final String token;
  private final CloverEnvironment environment;
  /**
   * Fixed at construction, so a change to the override file affects only new instances.
   */
  private final Uri uriBase;

  GlobalCustomerApiImpl(Context context, CloverAuth.AuthResult authResult) {
    this.merchantId = authResult.merchantId;
    this.token = authResult.authToken;
    // Recomputed here even though create already resolved it; the same inputs give the same value.
    this.environment = CloverEnvironment.from(context, authResult);
    this.uriBase = createBaseUri(context.getResources(), environment);
  }

  @WorkerThread
  @Override
  public List<GlobalCustomer> getCustomers(List<String> cloverCustomerIds) {
    // Never assigned, so it carries null out of every failure path, while success returns from
    // inside the try.
    List<GlobalCustomer> customers = null;
    DefaultHttpClient httpclient = new DefaultHttpClient();
    // IDs are sent as one comma-joined parameter: [a, b] becomes "a,b", and an empty list sends an
    // empty value.
    String joinedCloverCustomerIds = TextUtils.join(",", cloverCustomerIds);
    // appendQueryParameter encodes each value, while appendEncodedPath takes the path as already
    // encoded, so its slashes become segment separators.
    String uri = uriBase.buildUpon()
        .appendEncodedPath("1/clover/customers")
        .appendQueryParameter("cloverCustomerIds", joinedCloverCustomerIds)
        .appendQueryParameter("cloverMerchantId", merchantId)
        .appendQueryParameter("cloverTarget", environment.toString())
        .build().toString();
    HttpGet httpget = new HttpGet(uri);
    httpget.setHeader("Authorization", "Bearer " + token);

    try {
      HttpResponse response = httpclient.execute(httpget);
      // Any non-200 status, including other 2xx codes, is logged and treated as no data.
      if (response.getStatusLine().getStatusCode() != 200) {
        ALog.w(this, "Unable to fetch global customer data: " + response.getStatusLine());
      } else {
        HttpEntity httpEntity = response.getEntity();
        // A 200 response with no entity falls through to return null.
        if (httpEntity != null) {
          InputStream content = httpEntity.getContent();
          try {
            // The finally block runs consumeContent before this value reaches the caller, so the
            // connection is released on success as well as on a parse error.
            return GlobalCustomer.fromJson(readAndCloseTextStream(content));
          } catch (JSONException e) {
            ALog.e(this, e, "Error parsing json");
          } finally {
            httpEntity.consumeContent();
          }
        }
      }
    } catch (IOException e) {
      // Network errors, and errors thrown while reading the body, end up here; the method then
      // returns null instead of throwing.
      ALog.e(this, e, "Exception when calling customers service");
    }


    return customers;

  }


  /**
   * Follows the same request pattern as getCustomers but targets the audience report.
   */
  @Override
  public List<Customer> getAudienceCustomers(Cohort cohort) {
    List<Customer> customers = null;
    DefaultHttpClient httpclient = new DefaultHttpClient();
    String uri = uriBase.buildUpon()
        .appendEncodedPath("1/clover/customers/audienceReport")
        .appendQueryParameter("cloverMerchantId", merchantId)
        .appendQueryParameter("cloverTarget", environment.toString())
        .appendQueryParameter("filter", cohort == Cohort.AUDIENCE ? "" : cohort.name())
        .build().toString();
    HttpGet httpget = new HttpGet(uri);
    httpget.setHeader("Authorization", "Bearer " + token);

    try {
      HttpResponse response = httpclient.execute(httpget);
      if (response.getStatusLine().getStatusCode() != 200) {
        ALog.w(this, "Unable to fetch global customer data: " + response.getStatusLine());
      } else {
        HttpEntity httpEntity = response.getEntity();
        if (httpEntity != null) {
          InputStream content = httpEntity.getContent();
          try {
            JSONObject recordsObject = new JSONObject(readAndCloseTextStream(content));
            // The reply is an object whose records array holds the customers; a missing records
            // key raises JSONException and yields null.
            return AudienceCustomer.fromJson(recordsObject.getJSONArray("records"));
          } catch (JSONException e) {
            ALog.e(this, e, "Error parsing json");
          } finally {
            httpEntity.consumeContent();
          }
        }
      }
    } catch (IOException e) {
      ALog.e(this, e, "Exception when calling customers service");
    }


    return customers;
  }

  @WorkerThread
  @Override
  public GlobalCustomerStats getCustomerStats(String cloverCustomerId) {
    // Null on any failure, unlike the disabled implementation, which returns an empty object.
    GlobalCustomerStats ret = null;
    DefaultHttpClient httpclient = new DefaultHttpClient();
    String uri = uriBase.buildUpon()
        .appendEncodedPath("1/clover/customers/stats")
        .appendQueryParameter("cloverCustomerId", cloverCustomerId)
        .appendQueryParameter("cloverMerchantId", merchantId)
        .appendQueryParameter("cloverTarget", environment.toString())
        .build().toString();
    HttpGet httpget = new HttpGet(uri);
    httpget.setHeader("Authorization", "Bearer " + token);

    try {
      HttpResponse response = httpclient.execute(httpget);
      if (response.getStatusLine().getStatusCode() != 200) {
        ALog.w(this, "Unable to fetch global customer data: " + response.getStatusLine());
      } else {
        HttpEntity httpEntity = response.getEntity();
        if (httpEntity != null) {
          InputStream content = httpEntity.getContent();
          try {
            return new GlobalCustomerStats(new JSONObject(readAndCloseTextStream(content)));
          } catch (JSONException e) {
            ALog.e(this, e, "Error parsing json");
          } finally {
            httpEntity.consumeContent();
          }
        }
      }
    } catch (IOException e) {
      ALog.e(this, e, "Exception when calling customers service");
    }

    return ret;
  }

  @Override
  public List<Customer> searchCustomers(CommonActivity activity, String query) {
    List<Customer> customers = null;
    DefaultHttpClient httpclient = new DefaultHttpClient();
    String uri = uriBase.buildUpon()
        .appendEncodedPath("1/clover/customers/search")
        .appendQueryParameter("cloverMerchantId", merchantId)
        .appendQueryParameter("cloverTarget", environment.toString())
        .appendQueryParameter("query", query)
        .build().toString();
    HttpGet httpget = new HttpGet(uri);
    httpget.setHeader("Authorization", "Bearer " + token);

    try {
      HttpResponse response = httpclient.execute(httpget);
      // Only a non-200 reply triggers the local search; an IOException or bad JSON skips the
      // fallback and returns null.
      if (response.getStatusLine().getStatusCode() != 200) {
        // fall back to the local customer connector
        CustomerConnector connector = activity.getConnector("customer");
        try {
          // The connector's result is returned directly; if the connector throws, a warning is
          // logged and null is returned.
          return connector.getCustomers(query);
        } catch (Exception e) {
          ALog.w(this, e, "Unable to fetch searched customers");
        }
        return customers;
      }

      HttpEntity httpEntity = response.getEntity();
      if (httpEntity != null) {
        InputStream content = httpEntity.getContent();
        try {
          JSONObject recordsObject = new JSONObject(readAndCloseTextStream(content));
          return AudienceCustomer.fromJson(recordsObject.getJSONArray("records"));
        } catch (JSONException e) {
          ALog.e(this, e, "Error parsing json");
        } finally {
          httpEntity.consumeContent();
        }
      }
    } catch (IOException e) {
      ALog.e(this, e, "Exception when calling customers service");
    }

    return customers;
  }

  @Override
  @WorkerThread
  public AudienceStatsData getAudienceStats() {
    AudienceStatsData ret = null;
    DefaultHttpClient httpclient = new DefaultHttpClient();
    String uri = uriBase.buildUpon()
        .appendEncodedPath("1/clover/customers/audience")
        .appendQueryParameter("cloverMerchantId", merchantId)
        .appendQueryParameter("cloverTarget", environment.toString())
        .build().toString();
    HttpGet httpget = new HttpGet(uri);
    httpget.setHeader("Authorization", "Bearer " + token);

    try {
      HttpResponse response = httpclient.execute(httpget);
      if (response.getStatusLine().getStatusCode() != 200) {
        ALog.w(this, "Unable to fetch audience data: " + response.getStatusLine());
      } else {
        HttpEntity httpEntity = response.getEntity();
        if (httpEntity != null) {
          InputStream content = httpEntity.getContent();
          try {
            return new AudienceStatsData(new JSONObject(readAndCloseTextStream(content)));
          } catch (JSONException e) {
            ALog.e(this, e, "Error parsing json");
          } finally {
            httpEntity.consumeContent();
          }
        }
      }
    } catch (IOException e) {
      ALog.e(this, e, "Exception when calling customers service");
    }

    return ret;
  }

  @Override
  public void associateCustomer(UUID globalCustomerUuid, String cloverCustomerId) {
    DefaultHttpClient httpclient = new DefaultHttpClient();
    // Sent as a PUT whose query carries the global customer's UUID string alongside the customer
    // and merchant IDs.
    String uri = uriBase.buildUpon()
        .appendEncodedPath("1/clover/customers/alias")
        .appendQueryParameter("perkaUserUuid", globalCustomerUuid.toString())
        .appendQueryParameter("cloverCustomerId", cloverCustomerId)
        .appendQueryParameter("cloverMerchantId", merchantId)
        .appendQueryParameter("cloverTarget", environment.toString())
        .build().toString();

    HttpPut httpput = new HttpPut(uri);
    httpput.setHeader("Authorization", "Bearer " + token);
    try {
      // Only the status code is checked, and a failure is only logged, so callers get no signal of
      // success or failure.
      HttpResponse response = httpclient.execute(httpput);
      if (response.getStatusLine().getStatusCode() != 200) {
        ALog.w(this, "Unable to associate customer: " + response.getStatusLine());
      }
    } catch (IOException e) {
      ALog.e(this, e, "Exception when calling customers service");
    }
  }

  @Override
  public Uri getAvatarUri(GlobalCustomer globalCustomer, int size) {
    String sizeStr = Integer.toString(size);
    // The builder inserts its own separator before an appended path, so a stored "/avatars/x" must
    // become "avatars/x" to avoid a doubled slash. With size 64, width=64 and height=64 are added.
    String avatarUriPath = globalCustomer.avatarUriPath.replaceFirst("^/*", ""); // remove leading slashes
    return uriBase.buildUpon()
        .appendEncodedPath(avatarUriPath)
        .appendQueryParameter("width", sizeStr)
        .appendQueryParameter("height", sizeStr)
        .appendQueryParameter("mode", "ASPECT_FILL")
        .build();
  }

  /**
   * Reads line by line and re-adds a newline after each line, so line endings are normalised and
   * the text always ends with a newline, which JSON parsing ignores. Closing the reader also
   * closes the entity stream.
   */
  private String readAndCloseTextStream(InputStream ins) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(ins, ENCODING));
    try {
      StringBuilder sb = new StringBuilder();
      String line = null;
      while ((line = reader.readLine()) != null) {
        sb.append(line).append("\n");
      }
      return sb.toString();
    } finally {
      reader.close();
    }
  }

  /**
   * Only environments allowed a local override look at the file. When the file is absent or
   * unreadable, or the environment is not allowed one, the URI from string resources is used.
   */
  private static Uri createBaseUri(Resources resources, CloverEnvironment environment) {
    Uri ret = null;
    if (environment.supportsLocalServerConfig()) {
      ret = readBaseUriFromFile();
    }
    if (ret == null) {
      ret = Uri.parse(resources.getString(R.string.global_customer_service_uri));
    }
    return ret;
  }

  private static Uri readBaseUriFromFile() {
    Uri ret = null;
    String fileName = "perka-override";
    // The file sits at the root of external storage, and its whole content, trimmed, is taken as
    // the base URI.
    File file = new File(Environment.getExternalStorageDirectory(), fileName);
    if (file.exists()) {
      try {
        String uriString = readFile(file).trim();
        ret = Uri.parse(uriString);
      } catch (Exception e) {
        ALog.i(GlobalCustomerApi.class, e, "Trouble reading URI from file " + file);
      }
    }
    return ret;
  }

  private static String readFile(File file) throws IOException {
    FileInputStream in = new FileInputStream(file);
    Reader reader = new InputStreamReader(in, ENCODING);
    char[] buffer;
    try {
      // The buffer is sized from the file length in bytes, which for UTF-8 is never less than the
      // number of decoded chars. Unused trailing slots stay as zero chars, which the caller's
      // trim() strips.
      buffer = new char[(int) file.length()];
      reader.read(buffer);
    } finally {
      reader.close();
    }
    return new String(buffer);
  }
}
