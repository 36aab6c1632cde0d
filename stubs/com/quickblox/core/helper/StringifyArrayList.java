// Stand-in for the chat SDK's StringifyArrayList, written from the app's calls.
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<E> extends ArrayList<E> {
}
