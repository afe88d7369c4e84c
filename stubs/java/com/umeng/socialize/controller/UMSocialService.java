// Stand-in for the old Umeng social controller UMSocialService: the app only keeps a reference to
// one (it calls nothing on it).
package com.umeng.socialize.controller;

public interface UMSocialService {
}
