package org.project.trunks.generation;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.connection.ApplicationProperties;

/**
 *  <p>Classe qui remplit un fichier modèle en remplaçant les variables
 * encadrées par un délimiteur par leurs valeurs dans une hashTable.</p>
 */

public class FileTransformer
{
  private static Log log = LogFactory.getLog(FileTransformer.class);
  /*
   *  Transforme un fichier en fonction d'une hashTable
   * @param  InputFileName Nom du fichier Template<br>
   * @param  OutputFileName Nom du fichier de sortie à créer<br>
   * @param  tableName  hashTable de noms de variables et valeurs<br>
   * @exception IOException
   */
  /**
   * fill
   *
   * @param InputFileName
   * @param OutputFileName
   * @param tableName
   *
   * @exception IOException
   */
  public static void fill(String InputFileName, String OutputFileName,
                          Hashtable tableName) throws IOException
  {
    // Falls back to the default encoding when APPLICATION_ENCODING is not set; the output file is
    // written in that encoding.
    String ENCODING = StringUtilities.getEString(ApplicationProperties.getProperty("APPLICATION_ENCODING"),StringUtilities.DEFAULT_ENCODING);
    OutputStreamWriter ORout = new OutputStreamWriter(
      new FileOutputStream(OutputFileName), ENCODING);
    fill(InputFileName, ORout, tableName);
  }

  /**
   * fill
   *
   * @param InputFileName
   * @param OutputFileName
   * @param tableName
   * @param del
   *
   * @exception IOException
   */
  public static void fill(String InputFileName, String OutputFileName,
                          Hashtable tableName, char del) throws IOException
  {
    String ENCODING = StringUtilities.getEString(ApplicationProperties.getProperty("APPLICATION_ENCODING"),StringUtilities.DEFAULT_ENCODING);
    OutputStreamWriter ORout = new OutputStreamWriter(
      new FileOutputStream(OutputFileName), ENCODING);
    fill(InputFileName, ORout, tableName, del);
  }

  /*
   *  Transforme un fichier en fonction d'une hashTable
   * @param  InputFileName Nom du fichier Template<br>
   * @param  tableName  hashTable de noms de variables et valeurs<br>
   * @exception IOException
   */
  /**
   * fill
   *
   * @param InputFileName
   * @param ORout
   * @param tableName
   *
   * @exception IOException
   */
  public static void fill(String InputFileName, OutputStreamWriter ORout,
                          Hashtable tableName) throws IOException
  {
    // The default delimiter is the section sign, so a variable is written as §name§.
    fill(InputFileName, ORout, tableName, '§');
  }

  /**
   * fill
   * Une variable s'écrit entre deux délimiteurs ; une partie entre [ et ]
   * est d'abord remplacée par sa propre valeur dans la table.
   *
   * @param InputFileName
   * @param ORout
   * @param tableName
   * @param del
   *
   * @exception IOException
   */
  public static void fill(String InputFileName, OutputStreamWriter ORout,
                          Hashtable tableName, char del) throws IOException
  {
    // Template lines are copied to ORout with each §...§ variable replaced by its value from the
    // table.
    DataInputStream dataInputStream = null;

    // Every output line ends in CRLF, whatever line ending the template had.
    String newLine = "\r\n";

    log.debug("<<<<<<< FileTransformer.fill >>>>>>>>>  BEGIN ");

    log.debug("<<<<<<< --> Template File : " + InputFileName);

    try
    {
      FileInputStream fis = new FileInputStream(new File(InputFileName));
      dataInputStream = new DataInputStream(fis);
      String ENCODING = StringUtilities.getEString(ApplicationProperties.getProperty("APPLICATION_ENCODING"),StringUtilities.DEFAULT_ENCODING);
      // The reader wraps fis directly; dataInputStream is kept only to close the underlying
      // stream.
      BufferedReader dataInput = new BufferedReader(new InputStreamReader(fis, ENCODING));

      String inputLine;
      String beforeString;
      String afterString;
      int position;
      int startSymbole;
      int endSymbole;

      while ( (inputLine = dataInput.readLine()) != null)
      {
        position = 0;
        // A lone delimiter with no closing partner stays in the text as it is.
        while (((startSymbole = inputLine.indexOf(del, position)) >= 0) &&
               ( (endSymbole = inputLine.indexOf(del, startSymbole + 1)) >= 0))
        {
          beforeString = inputLine.substring(position, startSymbole);
          if (ORout != null)
            ORout.write(beforeString);

          position = endSymbole + 1;

          afterString = inputLine.substring(startSymbole + 1, endSymbole);
          // Names are trimmed, so §  NAME  § looks up NAME.
          afterString = afterString.trim();

          if (tableName != null)
          {
            String ret;
            int sart;
            int send;
            String dom;
            // rechercher les balises [ et ]

            while (((sart = afterString.indexOf('[')) >= 0) &&
                   ((send = afterString.indexOf(']')) > sart))
            { // recherche du domaine
              dom = (String)tableName.get(afterString.substring(sart + 1,
                  send));
              if (dom == null)
                dom = "";

              afterString = afterString.substring(0, sart) + dom +
                  afterString.substring(send + 1);
            }

            // A variable not in the table produces no output; a null table drops every variable.
            if ( (ret = (String)tableName.get(afterString)) != null)
            {
              if (ORout != null)
                ORout.write(ret);
            }
          }
        }
        // The rest of the line after the last replaced variable.
        beforeString = inputLine.substring(position);
        if (ORout != null)
          ORout.write(beforeString + newLine);
      }
    }
    finally
    {
      if (dataInputStream != null)
        dataInputStream.close();

      // The writer is closed even on failure, so the caller cannot write to it afterwards.
      if (ORout != null)
      {
        ORout.flush();
        ORout.close();
      }
    }

    log.debug("<<<<<<< FileTransformer.fill >>>>>>>>>  END ");
  }
}
