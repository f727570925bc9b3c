/*
 * Tracks live sessions in two Hashtables: user sessions keyed by their session ID, and container
 * HttpSessions keyed by HttpSession id. As an HttpSessionListener, it records each new
 * HttpSession. When one is destroyed, it drops both the user session entry and the HttpSession
 * entry under that id. Lookups by request use the same HttpSession id, so user sessions are found
 * only when registered under it. Each constructed instance replaces the static singleton returned
 * by getInstance, which creates one only when none exists. A listener the container builds
 * therefore becomes the shared instance.
 */
package org.project.trunks.user;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.project.trunks.utilities.Log;

public class SessionManager implements HttpSessionListener
{

    protected static Log log = new Log();

    protected static SessionManager _sessionManager  = null;

    protected Hashtable htSession     = null;
    protected Hashtable htHTTPSession = null;


    public SessionManager()
    {
        super();
        this.htSession     = new Hashtable();
        this.htHTTPSession = new Hashtable();

        _sessionManager = this;
    }

    public static SessionManager getInstance()
    {
        if (_sessionManager==null)
        {
            _sessionManager  = new SessionManager();
        }
        return _sessionManager;
    }

    /**
     *  Deconnecte un utilisateur.
     */
    public synchronized void disconnectUser(HttpServletRequest req)
    {
        // The user session is taken out of the table before invalidate. Invalidation then reaches
        // sessionDestroyed on a registered listener, which finds nothing left under that id.
        log.debug("<<<<<< SessionManager.disconnectUser >>>>>> Begin - nbSession = "+ this.htSession.size());

        removeSession(req);
        req.getSession().invalidate();
        
        log.debug("<<<<<< SessionManager.disconnectUser >>>>>> End - nbSession = "+ this.htSession.size());
    }

    public void removeSession(HttpServletRequest request)
    {
        if (request!=null)
        {
            // The Session attribute must hold a GenericUserSession or null, and null is ignored
            // further on. request.getSession() creates a session when none exists.
            removeSession((GenericUserSession)request.getSession().getAttribute("Session"));
        }
    }
    /**
     *  Supprime la session en fonction de son ID.
     */
    public void removeSession(String sessionID)
    {
        if (sessionID!=null)
        {
            synchronized (this.htSession)
            {
                this.htSession.remove(sessionID);
            }
        }
    }

    /**
     *  Supprime la session en reference.
     */
    public void removeSession(GenericUserSession session)
    {
        if (session!=null)
        {
            removeSession(session.getSessionID());
        }
    }

    /**
     *  Ajoute une session d'utilisateur.
     */
    public void addSession(GenericUserSession session)
    {
        if (session!=null)
        {
            synchronized (this.htSession)
            {
                // A second session with the same ID replaces the first.
                this.htSession.put(session.getSessionID(), session);
            }
        }
    }

    /**
     *  Ajoute une session d'utilisateur.
     */
    public void addSession(HttpServletRequest request)
    {
        if (request!=null)
        {
            // Registers the GenericUserSession kept in the Session attribute; nothing is added
            // when that attribute is absent.
            addSession((GenericUserSession)request.getSession().getAttribute("Session"));
        }
    }

    /**
     *  Est appelle lors de la creation d'une session.
     */
    public void sessionCreated(HttpSessionEvent event)
    {
        addHTTPSession(event.getSession());
    }

    /**
     *  Ajoute une session HTTP.
     */
    public void addHTTPSession(HttpSession session)
    {
        if (session!=null)
        {
            synchronized (this.htHTTPSession)
            {
                // Keyed by container id, so re-adding the same HttpSession just overwrites its
                // entry.
                this.htHTTPSession.put(session.getId(), session);
            }
        }
    }
    /**
     *  Ajoute une session HTTP.
     */
    public void addHTTPSession(HttpServletRequest request)
    {
        if (request!=null)
        {
            addHTTPSession(request.getSession());
        }
    }


    /**
     *  Est appelle lors de la destruction d'une session.
     */
    public void sessionDestroyed(HttpSessionEvent event)
    {
        // Both tables are cleared under the destroyed session's id, which is the id the user
        // session must have been registered with.
        HttpSession session = event.getSession();
        if (session!=null)
        {
            GenericUserSession gus = getSession(session.getId());
            removeSession(session.getId());
            removeHTTPSession(session.getId());


        }
    }

    /**
     *  Supprime la session HTTP en fonction de son ID.
     */
    public void removeHTTPSession(String sessionID)
    {
        if (sessionID!=null)
        {
            synchronized (this.htHTTPSession)
            {
                this.htHTTPSession.remove(sessionID);
            }
        }
    }

    /**
     *  Supprime une session HTTP.
     */
    public void removeHTTPSession(HttpSession session)
    {
        if (session!=null)
        {
            removeHTTPSession(session.getId());
        }
    }

    /**
     *  Supprime une session HTTP.
     */
    public void removeHTTPSession(HttpServletRequest request)
    {
        if (request!=null)
        {
            removeHTTPSession(request.getSession());
        }
    }

    /**
     *  Recuperer une session
     */
    public GenericUserSession getSession(String sessionID)
    {
        // Returns null for a null ID or an ID with no registered session.
        GenericUserSession gus;
        if (sessionID!=null)
        {
            synchronized (this.htSession)
            {
                gus = (GenericUserSession)this.htSession.get(sessionID);
            }
        }
        else
        {
            gus = null;
        }
        return gus;
    }

    /**
     *  Recuperer une session
     */
    public GenericUserSession getSession(GenericUserSession session)
    {
        return session!=null ? getSession(session.getSessionID()) : null;
    }
    /**
     *  Recuperer une session
     */
    public GenericUserSession getSession(HttpServletRequest request)
    {
        // Looks up by HttpSession id. request.getSession() creates a new session when none exists,
        // and that new id has no entry.
        return request!=null ? getSession(request.getSession().getId()) : null;
    }

    public List getSessionList()
    {
        // The values are copied while the table's lock is held, so the returned list is not
        // affected by later additions or removals; the session objects themselves are not copied.
        synchronized(this.htSession)
        {
            return getList(this.htSession);
        }
    }

    /**
     * Copies the values into a new ArrayList in enumeration order, which Hashtable does not
     * define.
     */
    private List getList(Hashtable ht)
    {
        List v = new ArrayList();
        Enumeration e = ht.elements();
        while (e.hasMoreElements())
        {
            v.add(e.nextElement());
        }
        return v;
    }
}
