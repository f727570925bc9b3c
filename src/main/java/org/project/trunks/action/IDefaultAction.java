package org.project.trunks.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.exceptions.GeneralException;

/**
 * Contract for actions run by GestAction through ActionFactory. Each implementation writes or
 * forwards the response itself.
 */
public interface IDefaultAction
{
    /**
     * process the issued action thrue HttpRequest parameters and eventually Session object.
     * 
     * @param req
     *            request parameters.
     * @param resp
     *            response parameters.
     * @exception GeneralException
     *                General exception.
     */
    public void process(HttpServletRequest req, HttpServletResponse resp) throws GeneralException;
}
