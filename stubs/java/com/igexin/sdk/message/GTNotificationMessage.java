// Stand-in for the Getui push SDK GTNotificationMessage: a notification shown by the push
// service (the app only receives it as a parameter type; the stand-in shows none).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
