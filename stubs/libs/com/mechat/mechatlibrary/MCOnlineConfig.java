// Stand-in for the MeChat library (conversation settings), written from its callers in this app, which set none.
package com.mechat.mechatlibrary;

public class MCOnlineConfig {
}
