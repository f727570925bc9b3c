/*
 * Runs administrative actions on the running web application, chosen by the ACTION parameter.
 * UPDATE takes an uploaded zip and extracts it into a temporary folder. It then requires exactly
 * one version file named XXX.YYYYMMDD.VV.txt under _version before unzipping the archive over the
 * webapp's real path. ZIP streams the whole webapp directory back to the client as a zip download.
 * Any other action replaces the startup message held by the WebappManager singleton. Each branch
 * first calls checkRights, which validates the PWD parameter against WebappManager. Failures
 * become an errorMessage request attribute, and the chosen JSP is then dispatched; only a
 * successful ZIP returns without dispatching.
 */
package org.project.trunks.webform.action;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.fileupload.FileItem;
import org.project.trunks.manager.WebappManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.KeyFileFilter;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.utilities.ZipUtility;
import org.project.trunks.webform.RequestManager;

/**
 * Manage the webapp : update, download as zip and startup message
 */
public class WebappManagerServlet extends DefaultAction {
    private static Log log = LogFactory.getLog(WebappManagerServlet.class);

    /**
     * @see org.project.trunks.action.DefaultAction
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        String ACTION = "";
        // This default page is used only if an exception occurs before any branch has chosen its
        // page.
        String pageToDispatch = "x.jsp";

        try {
            RequestManager rm = new RequestManager(request);

            ACTION = StringUtilities.getNString(rm.getParameter("ACTION"));

            log.debug("\n\n<<<< WebappManagerServlet.doPost - Begin [" + ACTION + "]"
                    + ">>>>");

            if (ACTION.equals("UPDATE")) {
                // The page is chosen before the password check, so a rejected password is still
                // reported on the updater page.
                pageToDispatch = "webappUpdaterPage.jsp";

                //Check password
                checkRights(rm);

                String webAppPath = request.getSession().getServletContext()
                                           .getRealPath("");

                //Recuperation du fichier *.zip uploade
                FileItem fiZip = rm.getFileItem("theFile");

                DateUtil du = new DateUtil();
                // The unique time prefixes the saved zip name and also names the extraction
                // folder, so two uploads of the same file do not overwrite each other in output.
                String ut = du.getUniqueTime();

                //Nom du fichier zip uploade
                String tempZipFilename = ut + "_" +
                    StringUtilities.extractName(fiZip.getName());
                // For an upload named patch.zip and a unique time T, the archive is written to
                // output/T_patch.zip and extracted into output/T.
                String tempCompleteZipFilename = webAppPath + File.separator +
                    "output" + File.separator + tempZipFilename;

                //On ecrit le fichier zip uploade
                fiZip.write(new File(tempCompleteZipFilename));

                //Nom du repertoire qui va contenir l'unzip du fichier zip uploade
                String tempDir = webAppPath + File.separator + "output" +
                    File.separator + ut;

                //On Unzip le fichier zip uploade
                new ZipUtility().unzipDirectory(tempCompleteZipFilename, tempDir, false);

                //On recherche la presence du sous-repertoire _version
                //et du fichier de versionning
                try {
                    // At this point the archive has been extracted into the temporary folder; the
                    // filter collects the .txt files of its _version subfolder.
                    KeyFileFilter kff = new KeyFileFilter(null, ".txt");
                    String[] versionFile = kff.process(tempDir + File.separator +
                            "_version");

                    // Exactly one version file is required: none gives the "not found" message,
                    // and more than one gives a separate message.
                    if ((versionFile == null) || (versionFile.length == 0)) {
                        throw new UserException("Le fichier [/_version/XXX.YYYYMMDD.VV.txt] est introuvable");
                    } else if (versionFile.length > 1) {
                        throw new UserException("Seul un fichier de version .txt doit être présent dans le répertoire '/_version'");
                    }

                    //Verification du nom du fichier : XXX.YYYYMMDD.VV.txt
                    String[] partsVersionFile = versionFile[0].split("\\.");

                    // Splitting on literal dots must give four parts: a three-character prefix, an
                    // eight-character valid yyyyMMdd date, a two-character version and the
                    // extension. A name with an extra dot yields five parts and is rejected.
                    if ((partsVersionFile.length != 4) ||
                            (partsVersionFile[0].length() != 3) ||
                            (partsVersionFile[1].length() != 8) ||
                            (!DateUtil.isValidDate(partsVersionFile[1], "yyyyMMdd")) ||
                            (partsVersionFile[2].length() != 2)) {
                        throw new UserException("Le fichier de version '" +
                            versionFile[0] +
                            "' n'a pas le bon format : 'XXX.YYYYMMDD.VV.txt' ");
                    }

                    //Le fichier de version est correct. On lit le contenu
                    //de ce fichier et on le place dans la requete
                    String content = FileUtilities.getStringContentFile(new File(tempDir +
                                File.separator + "_version" + File.separator +
                                versionFile[0]));

                    // The version file's text is exposed to the JSP so it can display what was
                    // installed.
                    request.setAttribute("versionContent", content);
                } catch (Throwable e) {
                    //En cas d'erreur on efface le fichier zip uploade
                    new File(tempCompleteZipFilename).delete();
                    // On any validation failure the saved zip is deleted and the error propagates
                    // to the outer handlers; the finally block removes the extraction folder on
                    // success and failure alike.
                    throw e;
                } finally {
                    //On efface le repertoire temporaire
                    FileUtilities.deleteDirectory(new File(tempDir));
                }

                //On decompresse le fichier zip uploade dans le repertoire de
                //la webapp
                new ZipUtility().unzipDirectory(tempCompleteZipFilename, webAppPath,
                    true);

                // This is reached only after the version check has passed and the archive has been
                // unzipped over the webapp root.
                request.setAttribute("infoMessage",
                    "Mise à jour de l'application effectuée avec succès");
            } else if (ACTION.equals("ZIP")) {
                pageToDispatch = "webappManagerPage.jsp";

                //Check password
                checkRights(rm);

                // Dropping the leading slash turns a context path such as "/app" into the download
                // name "app.zip". An empty context path makes substring throw, and the general
                // handler below reports that.
                String webappName = request.getContextPath().substring(1);
                String webappPath = request.getSession().getServletContext()
                                           .getRealPath("");

                response.setHeader("Cache-Control", "public");
                response.setContentType("application/zip");
                response.setHeader("Content-disposition",
                    "attachment;filename=" + webappName + ".zip");

                // The zip is written straight into the response body. STORED means its entries are
                // not compressed.
                ZipOutputStream zos = new ZipOutputStream(response.getOutputStream());
                zos.setMethod(ZipOutputStream.STORED);
                new ZipUtility().zipDirectory(webappPath, zos);

                response.getOutputStream().flush();
                response.getOutputStream().close();

                // Returning here skips dispatchPage, because the response already carries the zip.
                return;
            } else { //Mise a jour du message au demarrage de l'application
                pageToDispatch = "webappManagerPage.jsp";
                // The submitted message is put back into the request before the password check, so
                // the form shows it again even when the password is rejected.
                request.setAttribute("MESSAGE", rm.getParameter("MESSAGE"));
                checkRights(rm);

                // The message lives in the WebappManager singleton, so every later request in this
                // application sees the new value.
                WebappManager.getInstance().setMessage(rm.getParameter("MESSAGE"));
                request.setAttribute("infoMessage",
                    "Modification effectuée avec succès");
            }
        } catch (UserException e) {
            // User errors are shown as they are. Any other Throwable below is logged without its
            // stack trace and shown with a generic prefix.
            request.setAttribute("errorMessage", e.getMessage());
        } catch (Throwable ex) {
            log.error("<<<< WebappManagerServlet.service - EXCEPTION : " +
                ex.getMessage());
            request.setAttribute("errorMessage",
                "Une erreur générale est survenue... " + ex.getMessage());
        }

        // Runs for every outcome except a successful ZIP download.
        dispatchPage(pageToDispatch, request, response);
    }

    /**
     * Reads PWD and asks WebappManager.validKey to accept it. A refusal throws UserException,
     * which doPost turns into the errorMessage shown on the chosen page.
     */
    protected void checkRights(RequestManager rm) throws UserException {
        String PWD = rm.getParameter("PWD");
        boolean valid = WebappManager.getInstance().validKey(PWD);

        if (!valid) {
            throw new UserException("Mot de passe invalide");
        }
    }
}
