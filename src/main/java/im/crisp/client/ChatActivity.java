// Stands in for the part of the Crisp chat SDK that is missing here: the chat screen hosting ChatFragment.
package im.crisp.client;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import im.crisp.client.chat.ui.ChatFragment;

public final class ChatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, because super may restore the fragment, which then needs
        // the context.
        Crisp.initialize(this);
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ChatFragment())
                    .commit();
        }
    }
}
