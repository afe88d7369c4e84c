// Stand-in for the Getui push SDK GTCmdMessage: the result of a command sent to the push service
// (the app only receives it as a parameter type; no command is ever sent here).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
