/*
 * Empty model for the whiteboard screen, since the contract asks for no model operations.
 */
package com.garsavan.app.ui.whiteboard;

public class WhiteboardModel implements WhiteboardContract.Model {
}
