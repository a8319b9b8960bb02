/*
 * Looks up an Airline away from the caller and hands it to a listener. startQuery stores the
 * listener and submits the task to the shared QueryDispatcher. execute then runs the manager's
 * synchronous query and passes the listener call to mainPoster as a Runnable. Each instance
 * carries either a ticket or a query string, depending on which constructor built it.
 */
package com.lenovo.smsparser.service;

import android.text.TextUtils;

import com.lenovo.smsparser.AirlineManager;
import com.lenovo.smsparser.task.DispatcherFactory;
import com.lenovo.smsparser.task.MainThreadPoster;
import com.lenovo.smsparser.task.QueryDispatcher;
import com.lenovo.smsparser.task.QueryTask;
import com.lenovo.smsparser.model.Airline;
import com.lenovo.smsparser.model.CardPlaneTicket;

public class AirlineQueryTask implements QueryTask
{
    private final QueryDispatcher dispatcher = DispatcherFactory.getDispatcher();
    private final MainThreadPoster mainPoster = DispatcherFactory.getMainPoster();
    private AirlineManager manager;
    private CardPlaneTicket ticket;
    private AirlineManager.OnQueryAirlineListener listener;
    private String queryText;

    public AirlineQueryTask(AirlineManager manager, CardPlaneTicket ticket)
    {
        this.ticket = ticket;
        this.manager = manager;
    }

    public AirlineQueryTask(AirlineManager manager, String query)
    {
        this.manager = manager;
        this.queryText = query;
    }
    
    /**
     * Reads listener when the Runnable runs, not when it is posted, so with a null listener the
     * result is simply dropped.
     */
    private void postResult(final Airline airline)
    {
        mainPoster.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onQueryResult(airline);
                }
            }
        });
    }

    /**
     * A ticket is tried first, then non-empty query text. A missing manager, or a missing ticket
     * together with null or empty text, posts null, so the listener still receives a result rather
     * than none.
     */
    @Override
    public void execute()
    {
        if (ticket != null && manager != null)
        {
            final Airline airline = manager.queryAirlineSync(ticket);
            postResult(airline);
        }
        else if (!TextUtils.isEmpty(queryText) && manager != null)
        {
            final Airline airline = manager.queryAirlineSync(queryText);
            postResult(airline);
        }
        else
        {
            postResult(null);
        }
    }
    
    /**
     * The listener is set before the task is submitted, so execute can see it.
     */
    public void startQuery(AirlineManager.OnQueryAirlineListener listener)
    {
        this.listener = listener;
        dispatcher.submit(this);
    }
}
