/*
 * Picks whether data is shown as text, as hex, or echoed.
 */
package com.dalvolix.android.apps;

enum InputMode { ASCII, HEX, ECHO };
