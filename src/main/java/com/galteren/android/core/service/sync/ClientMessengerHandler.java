package com.galteren.android.core.service.sync;

import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens bound to the sync service, reached through their messengers.
 */
public class ClientMessengerHandler {

    private final List<Messenger> clients = new ArrayList<Messenger>();

    public synchronized void addClient(Messenger client) {
        if (client != null && !clients.contains(client)) {
            clients.add(client);
        }
    }

    public synchronized void removeClient(Messenger client) {
        clients.remove(client);
    }
}
