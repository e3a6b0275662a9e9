// Stand-in for the Umeng social library (a share-board entry, passed to ShareBoardlistener.onclick),
// written from its callers in this app, which use none of its members.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
