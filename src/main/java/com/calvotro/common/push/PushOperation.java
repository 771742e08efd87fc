/*
 * Two operations a push can request: NOTIFY and SYNC.
 */
package com.calvotro.common.push;

/** What a KafkaPushMessage asks of the device, read by name from its "pushOperation" field. */
public enum PushOperation {
  NOTIFY, SYNC
}
