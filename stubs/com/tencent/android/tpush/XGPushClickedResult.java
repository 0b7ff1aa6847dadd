/*
 * Stand-in for the Tencent XG push SDK: a tapped push notification.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
