// Stand-in for the chat SDK's QBMessageGetBuilder (the paging and sort of a dialog's history), written from the
// app's ChatHelper.
package com.quickblox.chat.request;

import com.quickblox.core.request.QBRequestGetBuilder;

public class QBMessageGetBuilder extends QBRequestGetBuilder {
}
