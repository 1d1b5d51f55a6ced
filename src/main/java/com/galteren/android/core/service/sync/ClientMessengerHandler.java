package com.galteren.android.core.service.sync;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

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

    public synchronized int getClientCount() {
        return clients.size();
    }

    /** Sends the message to every client; a client that is gone is dropped. */
    public synchronized void sendToClients(int what) {
        for (Messenger client : new ArrayList<Messenger>(clients)) {
            try {
                client.send(Message.obtain(null, what));
            } catch (RemoteException e) {
                clients.remove(client);
            }
        }
    }
}
