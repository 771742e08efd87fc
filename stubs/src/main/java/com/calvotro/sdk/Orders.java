// Stand-in for the platform SDK (com.calvotro.sdk): the orders API a connector offers; the code
// calls none of its members.
package com.calvotro.sdk;

public interface Orders {
}
