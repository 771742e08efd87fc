/*
 * Names the configuration constants and maps each to an Android resource name through a shared
 * format string. Each nested enum fixes the resource type and an optional prefix: pgp and cert
 * read raw resources prefixed "pgp_" and "cert_", string, bool and integer use their own type with
 * the bare constant name, and uri reads a string resource prefixed "uri_". For example, C.uri.api
 * with package "p" and target "dev1" gives "p:string/com_calvotro_config_dev1_uri_api".
 */
package com.calvotro.config;

public interface C {
  /**
   * Format is package:type/com_calvotro_config_target_name. For example, cert.ca_server with target
   * "prod" and package "com.calvotro.engine" gives
   * "com.calvotro.engine:raw/com_calvotro_config_prod_cert_ca_server".
   */
  public static final String NAME_FORMAT = "%s:%s/com_calvotro_config_%s_%s";

  /**
   * Builds the fully qualified resource name for this constant under one target; callers try
   * several targets in turn.
   */
  public String getResourceName(String pkg, String target);

  public static enum pgp implements C {
    tx_public;

    @Override
    public String getResourceName(String pkg, String target) {
      return String.format(NAME_FORMAT, pkg, "raw", target, "pgp_" + name());
    }
  }

  public static enum cert implements C {
    apk_signing,
    ca_server,
    ca_server_sha256,
    ca_manufacturer,
    ca_device,
    ca_ped, 
    cert_ca_c_device;

    @Override
    public String getResourceName(String pkg, String target) {
      return String.format(NAME_FORMAT, pkg, "raw", target, "cert_" + name());
    }
  }

  public static enum string implements C {
    base_domain,

    pgp_fingerprint_tx_public,

    target_title_suffix,

    apk_signing_signature,
    clover_apps_signature;

    @Override
    public String getResourceName(String pkg, String target) {
      return String.format(NAME_FORMAT, pkg, "string", target, name());
    }
  }

  public static enum bool implements C {
    debug_show_res,
    update_enabled;
    @Override
    public String getResourceName(String pkg, String target) {
      return String.format(NAME_FORMAT, pkg, "bool", target, name());
    }
  }
  public static enum integer implements C {
    /**
     * read and connect timeouts
     */
    timeout_connect, timeout_read;
    @Override
    public String getResourceName(String pkg, String target) {
      return String.format(NAME_FORMAT, pkg, "integer", target, name());
    }

  }
  public static enum uri implements C {
    api,
    dashboard,
    internal,
    pretty,
    support,
    terms,
    ping;

    @Override
    public String getResourceName(String pkg, String target) {
      return String.format(NAME_FORMAT, pkg, "string", target, "uri_" + name());
    }
  }
}
