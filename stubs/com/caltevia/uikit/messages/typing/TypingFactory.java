// Stands in for the chat UI kit's typing factory: the view shown while another member types.
package com.caltevia.uikit.messages.typing;

import android.view.View;
import android.view.ViewGroup;

import io.caltevia.sdk.User;

public interface TypingFactory {

    View createView(ViewGroup parent, User user);
}
