/*
 * Holds the session token state as a singleton backed by Preferences and notifies weakly
 * referenced listeners when it changes. One mutex guards both the listener list and reads and
 * writes of the stored state, so a state check and a registration happen together with no change
 * slipping between them. Callbacks run after that mutex is released. A separate mutex guards a
 * counter of token users. init must supply a Context before any state is stored; until then reads
 * report VALID and writes are ignored.
 */
package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.account.Preferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class EcSessionManager
{
    /**
     * Each state has a stable int so it can be stored; fromInt maps it back.
     */
    public enum TOKEN_STATE
    {
        INVALID(0),
        VALIDATING(1),
        VALID(2),
        EXPIRED(3);

        private int value;

        TOKEN_STATE(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        /**
         * Reverses getValue; any int outside 0..3, such as 4, throws an EcException with Code
         * ASSERT.
         */
        public static TOKEN_STATE fromInt(int value) throws EcException
        {
            switch (value)
            {
                case 0:
                {
                    return INVALID;
                }
                case 1:
                {
                    return VALIDATING;
                }
                case 2:
                {
                    return VALID;
                }
                case 3:
                {
                    return EXPIRED;
                }
                default:
                {
                    throw new EcException(EcException.Code.ASSERT, "Not supported value for TOKEN_STATE.");
                }
            }
        }
    }

    public interface TokenStateChangeListener
    {
        public void tokenStateChanged(TOKEN_STATE tokenState);
    }

    private Context context;
    private Preferences preferences;
    private static EcSessionManager instance = null;
    /**
     * Weak references let a registered listener be garbage collected; cleared entries are pruned
     * in setTokenState.
     */
    private List<WeakReference<TokenStateChangeListener>> tokenStateChangeListeners =
            new ArrayList<WeakReference<TokenStateChangeListener>>();
    private Object tokenStateChangeListenersMutex = new Object();
    /**
     * Guarded by tokenUserCountMutex, not by the listener mutex.
     */
    private long tokenUserCount = 0;
    private Object tokenUserCountMutex = new Object();

    private EcSessionManager()
    {
    }

    public void init(Context context)
    {
        this.context = context;
        preferences = new Preferences(context);
    }

    public static synchronized EcSessionManager getInstance()
    {
        if (instance == null)
            instance = new EcSessionManager();
        return instance;
    }

    /**
     * Under the mutex, returns true without registering when the current state is notState.
     * Otherwise it adds the listener once, only if the state is requiredState, and returns false.
     * Example with notState VALID and requiredState VALIDATING: VALID returns true, VALIDATING
     * registers and returns false, and INVALID returns false with nothing added. Holding the lock
     * across the check and the add means the next setTokenState sees the new listener.
     */
    public boolean registerTokenStateChangeListenerIfNot(TOKEN_STATE notState, TOKEN_STATE requiredState,
                                                         TokenStateChangeListener listener)
    {
        synchronized (tokenStateChangeListenersMutex)
        {
            TOKEN_STATE tokenState = getTokenState();

            if (notState == tokenState)
                return true;
            else
            {
                if (requiredState == tokenState)
                {
                    boolean alreadyContains = false;
                    ListIterator<WeakReference<TokenStateChangeListener>> listenerIterator =
                            tokenStateChangeListeners.listIterator();
                    while (listenerIterator.hasNext())
                    {
                        WeakReference<TokenStateChangeListener> weakRef = listenerIterator.next();
                        if (weakRef.get() == listener)
                        {
                            alreadyContains = true;
                            break;
                        }
                    }
                    if (!alreadyContains)
                        tokenStateChangeListeners.add(new WeakReference<TokenStateChangeListener>(listener));
                }
                return false;
            }
        }
    }

    /**
     * Adds without a duplicate check, so a listener registered twice gets two callbacks per
     * change.
     */
    public void registerTokenStateChangeListener(TokenStateChangeListener listener)
    {
        synchronized (tokenStateChangeListenersMutex)
        {
            tokenStateChangeListeners.add(new WeakReference<TokenStateChangeListener>(listener));
        }
    }

    public void unregisterTokenStateChangeListener(TokenStateChangeListener listenerForRemoval)
    {
        synchronized (tokenStateChangeListenersMutex)
        {
            ListIterator<WeakReference<TokenStateChangeListener>> listenerIterator =
                    tokenStateChangeListeners.listIterator();
            while (listenerIterator.hasNext())
            {
                WeakReference<TokenStateChangeListener> weakRef = listenerIterator.next();
                TokenStateChangeListener listenerCandidate = weakRef.get();
                // Compares by identity and removes only the first matching entry; the loop stops
                // right away, before the iterator is used again after the list changed.
                if (listenerCandidate == listenerForRemoval)
                {
                    tokenStateChangeListeners.remove(weakRef);
                    break;
                }
            }
        }
    }

    public void setTokenState(TOKEN_STATE tokenState)
    {

        List<WeakReference<TokenStateChangeListener>> listenersToNotify = new ArrayList<WeakReference<TokenStateChangeListener>>();
        synchronized (tokenStateChangeListenersMutex)
        {
            // Before init there is nowhere to store the state, so the call does nothing.
            if (preferences == null)
                return;

            TOKEN_STATE currentTokenState = preferences.getTokenState();
            // Setting the same state again notifies nobody.
            if (currentTokenState == tokenState)
                return;

            preferences.setTokenState(tokenState);

            // Cleared references are gathered here and removed after the loop rather than during
            // it.
            List<WeakReference<TokenStateChangeListener>> listenersToRemove = new ArrayList<WeakReference<TokenStateChangeListener>>();
            for (WeakReference<TokenStateChangeListener> listenerWeakRef :
                    tokenStateChangeListeners)
            {
                TokenStateChangeListener listener = listenerWeakRef.get();
                if (listener != null)
                {
                    listenersToNotify.add(listenerWeakRef);

                }
                else
                    listenersToRemove.add(listenerWeakRef);
            }

            tokenStateChangeListeners.removeAll(listenersToRemove);
        }

        // Callbacks run from a copy outside the lock. A listener that registers or unregisters
        // during its callback therefore does not change the list being iterated, and a slow
        // listener does not block other callers.
        for (WeakReference<TokenStateChangeListener> tokenStateChangeListenerWeakReference :
                listenersToNotify)
        {
            TokenStateChangeListener listener = tokenStateChangeListenerWeakReference.get();
            // A referent can be collected between copying and calling, so it is checked again.
            if (listener != null)
                listener.tokenStateChanged(tokenState);
        }
    }

    public TOKEN_STATE getTokenState()
    {
        TOKEN_STATE tokenState;
        synchronized (tokenStateChangeListenersMutex)
        {
            // Without init there is no stored state, and VALID is assumed.
            if (context == null)
                tokenState = TOKEN_STATE.VALID;
            else
            {
                if (preferences == null)
                    preferences = new Preferences(context);
                tokenState = preferences.getTokenState();
            }
        }
        return tokenState;
    }

    // counts how many users are using the current token
    public long getTokenUserCount()
    {
        // Reading under the same mutex as the writes gives a whole, current long even where long
        // writes are not atomic.
        synchronized (tokenUserCountMutex)
        {
            return tokenUserCount;
        }
    }

    public void addTokenUserCount(long count)
    {
        synchronized (tokenUserCountMutex)
        {
            // Negative counts subtract; no lower bound is applied.
            this.tokenUserCount += count;
        }
    }

    public void incrementTokenUserCount()
    {
        this.addTokenUserCount(1);
    }

    public void decrementTokenUserCount()
    {
        this.addTokenUserCount(-1);
    }


}
