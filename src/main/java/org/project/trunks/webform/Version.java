/*
 * Builds, once per class load, an ordered in-memory list of Version entries and exposes both the
 * whole list and the entry at its end as the current version. Each entry holds a label, a short
 * comment and a longer detail. The static initializer appends every entry in the order written, so
 * position in the list, not the text of a label, decides which entry counts as current.
 * getCurrentVersion and getVersion both read the last element of the same shared list, and
 * getVersions hands out that list itself, so all three always agree with each other and with
 * anything a caller has appended.
 */
package org.project.trunks.webform;

import java.util.ArrayList;

/**
 * Each instance is one entry, and the static list collects the catalogue. The constructors are
 * public and never touch the list, so an instance built elsewhere is not part of the catalogue
 * unless someone adds it through getVersions.
 */
public class Version {
    /**
     * Shared by every caller and filled by the static initializer before any static method of this
     * class can run. It is a raw ArrayList holding Version objects, which is why the read methods
     * cast each element back to Version. Its last element is what getCurrentVersion and getVersion
     * report, so any append changes their answer.
     */
    private static ArrayList versions = new ArrayList() ;
    /**
     * Label of the entry, taken from the first constructor argument. For the last entry in the
     * list, this is the string getVersion returns. It is kept whole, with the text in parentheses
     * included, and is never parsed into numbers.
     */
    private String libelle ;
    /**
     * Short text from the second constructor argument. When the two-argument constructor is used,
     * it is also stored as the detail.
     */
    private String commentaire ;
    /**
     * Longer text. With the three-argument constructor it is stored exactly as given, with no
     * fallback to the comment. With the two-argument constructor it is the same string as the
     * comment.
     */
    private String detail ;
    
    static {
        // The first entry appended, so it sits at index 0 and would only be reported as current if
        // nothing followed it. It uses the three-argument constructor, so its detail differs from
        // its comment. The JVM runs this static block once, during class initialization, and other
        // threads touching the class wait until it completes, so each static method sees the full
        // list.
        versions.add(new Version("V 1.0 (23/07/2003)","Création du modèle","Création du modèle et du projet Java")) ;
        // Entries keep exactly the order of these add calls, and nothing sorts them afterwards.
        // Moving a line here moves that entry's index in getVersions, and moving it to the end
        // would make it the current version.
        versions.add(new Version("V 1.1 (24/07/2003)","Mise en place de StandardList","Liste/grille générique StandardList + list.xml + standardListPage.jsp")) ;
        versions.add(new Version("V 1.2 (26/07/2003)","Mise en place de Form","Formulaire générique Form + form.xml + standardFormPage.jsp")) ;
        versions.add(new Version("V 1.3 (27/07/2003)","Mise en place de FormList","Gestion de tous les Form sur une page - liste déroulante pour choisi un élément")) ;
        versions.add(new Version("V 1.4 (28/07/2003)","Mise en place de EditList","Grille éditable EditList + list.xml + editListPage.jsp")) ;
        versions.add(new Version("V 1.4.1 (02/08/2003)","Footer d'ajout pour EditList","Footer d'ajout pour les grilles éditables")) ;
        versions.add(new Version("V 1.4.2 (03/08/2003)","Ajout par popup pour EditList","Ajout par popup pour les grilles éditables")) ;
        versions.add(new Version("V 1.4.3 (05/08/2003)","Form en popup pour EditList","Formulaire en popup pour les grilles éditables")) ;
        // The first entry built with two arguments. The chained constructor copies the comment
        // into the detail, so getCommentaire and getDetail return the same string for this entry.
        versions.add(new Version("V 1.5 (08/08/2003)","Validation génériques")) ;
        versions.add(new Version("V 1.6 (13/08/2003)","Gestion du tri des listes, Tri mémoire")) ;
        versions.add(new Version("V 1.7 (14/08/2003)","Intégration de critères de recherche pour les listes")) ;
        versions.add(new Version("V 1.8 (15/08/2003)","Intégration de critères de recherche personnalisé pour les listes")) ;
        versions.add(new Version("V 2.0 (20/08/2003)","Gestion du multinguisme")) ;
        versions.add(new Version("V 2.1 (25/08/2003)","Gestion de la navigation entre formulaires UserSession.history, gestion des back, etc.")) ;
        versions.add(new Version("V 2.2 (29/08/2003)","Notion de LINK_DETAIL : gestion générique d'association 1-N","Association 1-N gérée génériquement, exemple association de rôles utilisateur")) ;
        versions.add(new Version("V 3.0.1 (02/09/2003)","Gestion de rapport générique PDF")) ;
        versions.add(new Version("V 3.0.2 (03/09/2003)","Gestion de rapport générique RTF")) ;
        versions.add(new Version("V 3.0.3 (04/09/2003)","Gestion de rapport générique Excel")) ;
        versions.add(new Version("V 3.1 (10/09/2003)","Gestion des WebForm en lecteur seule si l'utilisateur n'a pas accès")) ;
    
        // Another three-argument entry, whose detail carries markup-like text. It is stored as a
        // plain string; nothing in this class parses or escapes it.
        versions.add(new Version("V 4.0.1 (18/12/2003)","Possibilité de définir un Objet personnalisé pour une Liste : LIST_OBJECT","<LIST ID='' LIST_OBJECT='' + org.project.trunks.project.data.XXXXX + association \u00c3\u00a0 définir dans data_object.properties")) ;
        versions.add(new Version("V 4.0.2 (19/12/2003)","Possibilité de définir un Objet personnalisé pour un Form : FORM_OBJECT","<FORM ID='' FORM_OBJECT='' + org.project.trunks.project.data.XXXXX + association \u00c3\u00a0 définir dans data_object.properties")) ;
        versions.add(new Version("V 4.0.3 (20/12/2003)","Possibilité de définir un Objet personnalisé pour un Détail : DETAIL_OBJECT","<DETAIL ID='' DETAIL_OBJECT='' + org.project.trunks.project.data.XXXXX + association \u00c3\u00a0 définir dans data_object.properties")) ;
    
        versions.add(new Version("V 4.1.1 (04/04/2004)","Dépendances entre Fields, Filtrage du combo par rapport à une autre")) ;
        versions.add(new Version("V 4.1.2 (05/04/2004)","Dépendances entre Fields, Pré-remplissage d'un champ par rapport à un autre")) ;
    
        versions.add(new Version("V 4.2 (13/05/2004)","Gestion de tooltips - Tooltip sur le champ ou sur l'en-tÃªte d'une grille")) ;
        versions.add(new Version("V 4.3 (19/06/2004)","Gestion de DATA_SUFFIX et DATA_PREFIX pour un champ")) ;
        versions.add(new Version("V 4.4 (20/06/2004)","MasterList - Gestion de plusieurs listes sur la même page - Une seule liste est affichée à la fois, via une liste déroulante on choisit la liste.")) ;
    
        versions.add(new Version("V 4.5.1 (24/07/2004)","Gestion des sommes par colonne")) ;
        versions.add(new Version("V 4.5.2 (26/07/2004)","Gestion de somme globale - Libellée et placée dans un footer")) ;
    
        versions.add(new Version("V 4.6 (03/08/2004)","Intégration de champs autocomplete")) ;
    
        versions.add(new Version("V 4.7 (05/08/2004)","TreeView générique - Classe TreeView + treeView.xml + standardTreeViewPage.jsp")) ;
    
        versions.add(new Version("V 5.0.1 (09/08/2004)","Gestion de l'héritage de List")) ;
        versions.add(new Version("V 5.0.2 (09/08/2004)","Gestion de l'héritage de form")) ;
    
        versions.add(new Version("V 5.1 (19/12/2004)","Notion de ForeingField","Champ de texte alimenté par un liste 'foreign', on peut définir une liste de champs ramenés par un choix dans cette liste")) ;
        versions.add(new Version("V 5.2 (02/02/2005)","Gestion de styles particuliers pour les champs d'une grille","CLASS_NAME et CLASS_NAME_MANAGER_FIELD Style particulier pour un champ en fonction de sa valeur ou de la valeur d'un autre champ")) ;
        versions.add(new Version("V 5.3 (06/03/2005)","Possibilité de trier la liste en rééxecutant la requête (DB_SORT)","Exécuter le tri en base de données")) ;
    
        versions.add(new Version("V 6.0.1 (09/06/2006)","Form Details en onglets")) ;
        // Carries the same label text as the entry just before it. add does not check for
        // duplicates, so both entries stay in the list, one after the other, and only their
        // indexes separate them.
        versions.add(new Version("V 6.0.1 (14/06/2006)","Master-Details en onglets")) ;
    
        versions.add(new Version("V 6.1 (09/08/2006)","Critères de recherche par défaut")) ;
        
        versions.add(new Version("V 6.2 (19/08/2006)","Possibilité de placer des CUSTOM_BUTTONS")) ;
        
        versions.add(new Version("V 6.3 (04/12/2007)","Possibilité de placer un CUSTOM_CONTEXT")) ;
        
        versions.add(new Version("V 6.4 (06/12/2007)","Notion de propriétés personnalisées <WEBFORM ID='' CUSTOM_PROPERTIES=''")) ;
        
        versions.add(new Version("V 6.5 (03/01/2008)","Possibilité d'ouvrir un DETAIL à partir d'une Liste, Nouvelle action OPEN_DETAIL=XXXX")) ;
        
        versions.add(new Version("V 6.6 (04/02/2008)","standardFormPage.jsp - Proportion label/value en CSS","Proportion label/value en CSS : form_content.jsp(x2) + style.css (formLabel/formValue)")) ;
        
        versions.add(new Version("V 7.0 (16/02/2008)","UserSesssion permet de gérer l'accès en RW à un WebForm, un Row voir un Field","Nouvelles méthodes surchargeables pour gérer un accès à un WebForm, Row, Field")) ;
        
        versions.add(new Version("V 7.1 (23/03/2008)","Amélioration des TreeView - Ruptures dynamiques","Ruptures dynamiques genre barre de regroupement dans Outlook")) ;
        
        versions.add(new Version("V 7.2 (12/04/2008)","Amélioration des master-details - Détails Fiche PK=FK(FormLayout)","Un detail présenté sous forme de fiche - masterListDetail_FormLayoutPage.jsp")) ;
        versions.add(new Version("V 7.3 (13/04/2008)","Amélioration des master-details - Détails de détails","Un detail peut lui-même être un master")) ;
        
        versions.add(new Version("V 7.4 (15/04/2008)","Meilleure gestion des RetrieveField")) ;
        
        versions.add(new Version("V 7.5 (23/04/2008)","Notion de DETAIL_RW","Un detail peut être en lecture seule -> s'il est inclus, il ne fera pas l'objet d'un delete automatique")) ;
        
        versions.add(new Version("V 7.6 (02/05/2008)","Possibilité de tri dans les TreeView","Un TreeView peut être trié. Chaque rupture peut être triée + un et une seule colonne de la grille principale")) ;
        
        versions.add(new Version("V 7.6.1 (10/05/2008)","Correction de l'ajout multiple","Gérer correctement le MULTIPLE='CUSTOM' et les champs SEQ='TRUE' - voir EditList.add")) ;
        
        versions.add(new Version("V 7.7 (11/05/2008)","Gestion des histogrammes","Colonnes de type BAR")) ;
        
        versions.add(new Version("V 7.7.1 (04/06/2008)","StandardList.preTreatment","Méthode appelée dans ListServlet.loadList")) ;
        
        versions.add(new Version("V 7.7.2 (04/07/2008)","ListServlet.pageResizing","Nouveau membre de StandardList, hasPageResizer")) ;
        
        versions.add(new Version("V 7.8.0 (04/07/2008)","org.project.trunks.filter.ThreadLocalFilter","Permet de mettre dans un thread singleton local, la request de faÃ§on à la récuperer partout ailleurs.")) ;
        
        versions.add(new Version("V 7.8.1 (16/07/2008)","{Evolution} Form.postInitForm, Form.openMasterFormDetail, ListServlet.openMasterListDetail - appel de Detail.postTreatment","Dans le cas d'un master Form, appel de la méthode postTreatment du Detail à charger")) ;
    
        versions.add(new Version("V 7.8.2 (16/07/2008)","StandardList.changePageSize","StandardList.changePageSize(page_size, request, response)")) ;
        
        versions.add(new Version("V 7.8.3 (18/07/2008)","Form.save, ne sauver les details que s'ils sont en DETAIL_RW","Form.save, ne sauver les details que s'ils sont en DETAIL_RW")) ;
        
        versions.add(new Version("V 7.8.4 (24/08/2008)","Possibilité d'ouvrir un FORM nommé à partir d'une Liste, Nouvelle action OPEN_FORM=XXXX")) ;
        
        versions.add(new Version("V 7.8.5 (31/08/2008)","Action ajax générique à partir d'un champ","Field.Ajax_action, gestGeneralForm.js, gestStandardList.js, form_field_hidden_info.jsp, list_field_hidden_info.jsp, form_content.jsp")) ;
    
        versions.add(new Version("V 7.8.6 (04/09/2008)","Gestion des champs BLOB","Gestion des champs BLOB à l'insert - WebForm.buildInsert, WebForm.getRowFieldsParameter")) ;
    
        versions.add(new Version("V 7.8.7 (17/09/2008)","Gestion du ON_DELETE_CASCADE récursif","Voir fonction WebForm.deleteDetails")) ;
    
        versions.add(new Version("V 7.8.8 (20/09/2008)","Possibilité de choisir les champs à afficher dans une liste","Possibilité de choisir les champs à afficher dans une liste - List.chooseVisibleFields")) ;
    
        versions.add(new Version("V 7.8.9 (21/10/2008)","[Correction] Form.process -> évaluer request.getAttribute('NAVIGATION.FROM_ITEM')","Il ne faut pas recharger les LinkDetails quand on revient sur le Form")) ;
    
        versions.add(new Version("V 7.8.10 (30/10/2008)","[Correction] EditList.setAllFieldsValue -> Tenir compte du flag GestPageChanged d'un champ","if (hasChanged && baseField.isGestPageChanged()) tr.setModifiedState()")) ;
    
        versions.add(new Version("V 7.8.11 (30/10/2008)","[Amélioration] Gestion des caractères spéciaux non iso-8859-1, ex : â‚¬","1. ThreadLocalFilter.doFilter - request.setCharacterEncoding('windows-1252'); -- 2. html_head_includes.jsp : response.setContentType('text/html;charset=windows-1252');")) ;
    
        versions.add(new Version("V 7.8.12 (30/10/2008)","[Amélioration] Gestion des combo dépendantes dans les SearchField","Voir WebForm.initFields - SearchField.clone FieldAttributes")) ;
    
        versions.add(new Version("V 7.8.13 (11/11/2008)","[Amélioration] Export XML : ajout des infos NR_ROW, FIRST_ROW et LAST_ROW","Voir les différents WebForm implémentant cette méthode.")) ;
        
        versions.add(new Version("V 7.8.14 (21/11/2008)","[Amélioration] Ecrans Form et Liste - Le bouton Save est maintenant de type submit","Voir form_buttons.jsp et list_buttons.")) ;
    
        versions.add(new Version("V 7.8.15 (22/11/2008)","[Amélioration] Ecran Liste - Gestion du keypress sur les critères de recherche : lancement de la recherche","Voir list_criteria.jsp.")) ;
        
        versions.add(new Version("V 7.8.16 (04/12/2008)","[Gestion des erreurs] Signaler plus proprement lorsque un accès est fait à un webform dépilé","Voir FormServlet.java et ListServlet.java")) ;
        
        versions.add(new Version("V 7.8.17 (08/12/2008)","[Gestion des refresh] Rafraîchissement d'une page master-details","Voir ListServlet.dispatchListAfterAction")) ;
        
        // Same label as the entry just above it. As with the earlier repeated label, both objects
        // are kept, and the later one has the higher index.
        versions.add(new Version("V 7.8.17 (08/12/2008)","[Gestion des refresh] Rafraîssement complet d'une page master-details à partir d'une popup ouverte pour le detail","Voir ListServlet.closePopupPostTreatment")) ;
        
        versions.add(new Version("V 7.8.18 (19/12/2008)","[Gestion des refresh] Form - nouvel attribut RELOAD_AFTER_SAVE","Voir Form.bReloadAfterSave")) ;
    
        versions.add(new Version("V 7.9 (22/12/2008)","[Amélioration] Rechargement complet d'un Foreign field si modification du record sélectionné via un formulaire ouvert à partir de la foreign list","Voir Form.reloadForeignFieldFromDB")) ;
    
        versions.add(new Version("V 7.9.1 (24/12/2008)","[Correction] ListServlet.dispatchListAfterAction","Voir dispatchListAfterAction - ajout du paramètre action (=contexte d'appel)")) ;
        
        // Label order is not text order. Compared as strings, "V 7.10" sorts before "V 7.9"
        // because the character '1' is lower than '9', yet this entry sits later in the list.
        // Since no method here compares labels, the later position is what counts.
        versions.add(new Version("V 7.10 (02/01/2009)","[Amélioration] ListServlet.OPEN_BLOB","Nouvelle action générique * mise à jour nsi-mfr")) ;
        
        versions.add(new Version("V 7.10.1 (05/01/2009)","[Amélioration] GenericUserSession.getCurrentPage","GenericUserSession.getCurrentPage")) ;
        
        versions.add(new Version("V 7.10.2 (09/01/2009)","[Amélioration] List.retrieveAll","Nouvelle action RETRIEVE_ALL, modif de list_message.jsp, nouveau style retrieveAll, nouvelle traduction LBL_RETRIEVE_ALL")) ;
        
        versions.add(new Version("V 7.10.3 (23/01/2009)","[Amélioration] List.refreshList","Nouvelle action REFRESH, voir ListServlet")) ;
    
        versions.add(new Version("V 7.10.4 (24/01/2009)","[Amélioration] WebForm.oneShotOnLoadEvent","Nouvel événement oneShotOnLoadEvent déclenché une et une seule fois au onLoad de la page, voir all webForm.jsp")) ;
        
        versions.add(new Version("V 7.10.5 (01/02/2009)","[Amélioration] dateSelection : gestion des heures/minutes","Modification des JSP + JS * mise à jour nsi-mfr")) ;
    
        versions.add(new Version("V 7.10.6 (11/03/2009)","[Nouveauté] StandardList & Form : exportXmlWithDetail (récursif)","exportXmlWithDetail (récursif)")) ;
    
        versions.add(new Version("V 7.10.7 (06/04/2009)","[Nouveauté] StandardList - Utiliser les flèches multidirectionnelles pour passer d'un champ à l'autre d'une même colonne","Nouvelle version de nsi-mfr (onKeyDownEvent), gestStandardList.js, form et list_field_text.jsp")) ;
    
        versions.add(new Version("V 7.10.8 (10/04/2009)","[Nouveauté] StandardList - Gestion optionnelle en cookie du page resizer","Voir StandardList.initList et StandardList.changePageSize")) ;
        
        versions.add(new Version("V 7.10.9 (11/04/2009)","[Nouveauté] FormServlet - Ouverture d'un formulaire à partir d'un autre formulaire","openFormFromForm - Voir gestFormular.js et FormServlet")) ;
        
        versions.add(new Version("V 7.10.10 (22/04/2009)","[Nouveauté] Gestion d'un paramètre request POP_HISTORY","Gestion d'un paramètre request POP_HISTORY")) ;
    
        versions.add(new Version("V 7.10.11 (24/04/2009)","[Amélioration] Meilleur gestion des pre et post treatment + preDetailTreatment","Ces fonctions sont maintenant appelées lorsque les detail sont chargés.")) ;
        
        versions.add(new Version("V 7.10.12 (26/04/2009)","[Amélioration] Diverses améliorations","WebForm-utilities (getContextField(), etc.), gestion disabled/readonly des textarea en popup (form/list_textarea_popup.jsp), gestion des messages d'erreur lorsqu'une grille ne contient qu'une ligne (gestStandardList.js), ne gérer une combo obligatoire que si elle contient 2 éléments (voir validFormFields (list+form))")) ;
        
        versions.add(new Version("V 7.11 (28/04/2009)","[Nouveauté] Gestion des details de details pour un master form","masterFormDetails.jsp (currentDetail.getJspPage()?ID_WEBFORM_DISPATCHED=...) + FormServlet.openMasterFormDetail ")) ;
    
        versions.add(new Version("V 7.12 (29/04/2009)","[Nouveauté] Gestion des blobs à l'insertion d'un row -Footer d'ajout","WebFormDBManager.insertRow : traitement par défaut ou par une classe spécifique appelée via une interface")) ;
    
        versions.add(new Version("V 7.12.1 (04/05/2009)","[Amélioration] Sauvegarde des details inclus dans un EditList voire Detail","EditList.saveDetailsToDB + WebForm, fonctions communes à Form et EditList")) ;
    
        versions.add(new Version("V 7.12.2 (05/05/2009)","[Nouveauté] ListServlet.OpenForm -> peut-être Open NEW Form "," si loadSelectedForm ne charge rien, passer en mode ajout - gestion des details-form 1-1")) ;
        
        versions.add(new Version("V 7.12.3 (05/05/2009)","[Nouveauté] Chargement des details inclus après l'ajout","Form.add -> loadDetailsIncluded")) ;
    
        versions.add(new Version("V 7.13 (31/05/2009)","[Nouveauté] Possibilité de définir un webForm dans un autre fichier XML que celui par défaut","WebFormManager.get__XXX__XmlObject")) ;
        
        versions.add(new Version("V 7.13.1 (11/06/2009)","[Correction] ActionServlet - Appeler specialTreatmentForHistory après le preProcess","FormServlet, ListServlet, InitServlet, etc.")) ;
    
        versions.add(new Version("V 7.14 (12/06/2009)","[Amélioration] Gestion améliorée des foreign fields (ajout à la volée et foreign add )","Voir ListServlet + FormServlet + StandardList.idField_forForeign_add")) ;
    
        versions.add(new Version("V 7.14.1 (14/06/2009)","[Nouveauté] A l'ouverture de l'écran, sélection du premier enregistrement","Voir StandardList.ynSelectFirstMaster, StandardList.postTreatment")) ;
    
        versions.add(new Version("V 7.15 (28/06/2009)","[Nouveauté] Page d'administration pour diffuser un message à tous les utilisateurs connectés","Singleton WebappManager, servlet webappManagerServlet, webappManagerPage.jsp, web.xml")) ;
        
        versions.add(new Version("V 7.15.1 (13/07/2009)","[Correction] Rechargement de la liste dans la méthode process bien que la liste soit en START_LOADING=FALSE","StandartList.java - ajout d'une propriété bhasSearchDone + modif des fonctions process et search")) ;
    
        versions.add(new Version("V 7.15.2 (13/07/2009)","[Amélioration] Gestion améliorée des searchField, utilisation de #SYSDATE# dans la DEFAULT_SEARCH_VALUE","WebFieldHelper.java")) ;
    
        versions.add(new Version("V 7.15.3 (16/07/2009)","[Amélioration] Méthode pour (re)charger une row","StandardList.loadRowFromDB, WebFormDBManager.fillRow")) ;
    
        versions.add(new Version("V 7.16 (10/08/2009)","[Nouveauté] Page d'administration pour mettre à jour une web-app (jsp, images, js, etc. mais les fichiers nécessitant un rédémarrage)","Servlet webappManagerServlet, webappUpdaterPage.jsp")) ;
    
        versions.add(new Version("V 7.17 (18/08/2009)","[Nouveauté] Intégration de la dernière version de la librairie NSI-MFR : DBCP","Possibilité d'utiliser un pool de connexions DBCP")) ;
    
        versions.add(new Version("V 7.17.1 (19/08/2009)","[Nouveauté] Deux nouvelles JSP : editList_ et standardList_forJspInclude.jsp","JSP à inclure en <jsp:include avec les paramètres à leur passer, permet d'éviter une erreur JSP 'code too large for try statement'")) ;
    
        versions.add(new Version("V 7.17.2 (21/08/2009)","[Amélioration] ajout d'un ID dans le bouton de selection des dates : form_field_text.jsp , list_field_text.jsp","[Amélioration] ajout d'un ID dans le bouton de selection des dates : form_field_text.jsp , list_field_text.jsp")) ;
    
        versions.add(new Version("V 7.17.3 (21/08/2009)","[Amélioration] Ajout d'un span autour du bouton de sélection des dates : form_field_text.jsp , list_field_text.jsp","[Amélioration] ajout d'un span autour du bouton de sélection des dates : form_field_text.jsp , list_field_text.jsp")) ;
    
        versions.add(new Version("V 7.17.4 (07/09/2009)","[Nouveauté] Option d'export d'un webform, fonctionne comme +- report","Option d'export d'un webform, fonctionne comme +- report")) ;
    
        versions.add(new Version("V 7.17.5 (01/10/2009)","[Nouveauté] Nouvelle propriété ACTIVE_SAVE_FOR_NEW_ROW pour Form","Activation automatique ou pas du bouton Sauver lors de l'affichage d'un nouveau record.")) ;
    
        versions.add(new Version("V 7.17.6 (07/10/2009)","[Amélioration] ListServlet.addFromPopup - select row after insert if master list","Lors d'un ajout via popup dans une master liste on selectionne la row ajoutée.")) ;
    
        versions.add(new Version("V 7.17.7 (05/11/2009)","[Amélioration] TTable.find - implémentation de la méthode","Implémentation de la méthode find de TTable")) ;
    
        versions.add(new Version("V 7.17.8 (12/11/2009)","[Correction] TRow.exportToXml - pas de formatage des nombres","Ne pas appliquer de formatage aux nombres lors d'une export xml")) ;
        
        versions.add(new Version("V 7.17.9 (15/01/2010)","[Amélioration] FormServlet.dispatchNewForm(..., opener, ...)","Possibilité de fournir l'opener pour le nouveau formulaire")) ;
    
        versions.add(new Version("V 7.17.10 (25/01/2010)","[Amélioration] gestFormular.js - hasAddInProgress - hasModifInProgress","Gestion personnalisée du document pour Firefox + possibilité de fournir le document en paramètre")) ;
    
        versions.add(new Version("V 7.17.11 (02/02/2010)","[Amélioration] gestGeneralForm.js - list_field_called.jsp, gestion des préfixes et suffixes","Gestion des préfix et suffixes pour les labels y compris dans les critères de recherche de type label")) ;
        
        versions.add(new Version("V 7.17.12 (12/02/2010)","[Amélioration] ListServlet.newForm - gestion des paramètres optionnels FORM_ID et NR_ROW","Gestion des paramètres optionnels FORM_ID et NR_ROW lors de l'ouverture d'un nouveau form")) ;
    
        versions.add(new Version("V 7.17.13 (18/04/2010)","[Amélioration] StandardListServlet.buildSearchFieldWhereClause - génération de la where clause simplifiée si on compare à une valeur de 'référence'","Génération de la where clause simplifiée si on compare à une valeur de 'référence'")) ;
        
        versions.add(new Version("V 7.17.14 (18/04/2010)","[Amélioration] WebForm.initParametersOfLOVField - mise à jour des champs liés à un SearchField qui vient d'être rechargé","Mise à jour des champs liés à un SearchField qui vient d'être rechargé")) ;
        
        versions.add(new Version("V 7.17.15 (27/04/2010)","[Correction] List.selectMasterItem - mise à jour des champs liés à un SearchField qui vient d'être rechargé","Mise à jour des champs liés à un SearchField qui vient d'être rechargé")) ;
        
        versions.add(new Version("V 7.17.16 (29/04/2010)","[Nouveauté] StandardList.getClassNameForRow -> possibilité de la surcharger pour donner sa propre classe de style à une ligne","Possibilité de la surcharger pour donner sa propre classe de style à une ligne")) ;
        
        versions.add(new Version("V 7.17.17 (30/04/2010)","[Nouveauté] gestStandardList.gestKP_listCriteria -> lancer l'événement de recherche lorsqu'on appuie sur Enter dans la zone des critères","Englober les critères de recherche dans un div + nouvelle fonction javascript")) ;
        
        versions.add(new Version("V 7.17.18 (30/04/2010)","[Nouveauté] StandardList.nrPageResizer -> possibilité de préciser la liste des nombres d'enreg par pages du pageResizer","Possibilité de préciser la liste des nombres d'enreg par pages du pageResizer")) ;
        
        versions.add(new Version("V 7.17.19 (11/05/2010)","[Amélioration] StandardList.rowWhichHasJustBeenSaved -> pour repositionner le pager par rapport à ligne qui vient d'être ajoutée ou sauvée","Pour repositionner le pager par rapport à ligne qui vient d'être ajoutée ou sauvée")) ;
        
        versions.add(new Version("V 7.17.20 (07/07/2010)","[Amélioration] 1.FormServlet.openForm, 2.WebFieldHelper.replaceValue","1. Présentation d'un new form si le loadForm n'a rien ramené, 2. Gestion du format des dates")) ;
        
        versions.add(new Version("V 7.18 (27/10/2010)","[Nouveauté] Fonctionnalité d'ajout direct en mémoire sans passer par une popup ni footer d'ajout","ADD_MEMORY : nouvel attribut d'une liste : ajout direct en mémoire sans passer par une popup ni footer d'ajout")) ;
        
        // A three-argument call with an explicit detail string. The constructor stores that value
        // as given instead of copying the comment, unlike the two-argument form.
        versions.add(new Version("V 7.18.1 (29/11/2010)","[Nouveauté] Radio boutons dans une grille avec gestion d'un groupname","")) ;
        
        versions.add(new Version("V 7.18.2 (07/12/2010)","[Amélioration] Gestion des champs BLOB pour une liste","Gestion des blobs - EditList : UPLOAD + OPEN + DELETE")) ;
        
        // The number in this label does not continue from the entry above it. Nothing checks the
        // sequence, so the entry simply takes the next index.
        versions.add(new Version("V 7.19.3 (07/12/2010)","[Nouveauté] Inclusion de jQuery","Modif dans head_html_includes.jsp + nouveau javascript jquery.js")) ;
        
        versions.add(new Version("V 7.19.4 (05/01/2011)","[Amélioration] Notion de supplWhereClause dans les update et delete","")) ;
        
        versions.add(new Version("V 7.19.5 (07/01/2011)","[Correction] Gestion des search_field avec une custom expression au démarrage (StandardList.initList)","")) ;
        
        versions.add(new Version("V 7.19.6 (02/02/2011)","[Amélioration] WebForm.reloadAttributesToTranslate - gestion des CompleteForm","")) ;
        
        versions.add(new Version("V 7.19.7 (22/02/2011)","[Amélioration] Gestion du header out des lists même si pagination","")) ;
        
        versions.add(new Version("V 7.19.8 (02/03/2011)","[Amélioration/correction] Gestion du searchField Between de manière complète","")) ;
        
        versions.add(new Version("V 7.19.9 (14/03/2011)","[Correction] StandardList.exportToXml - ne pas appeler à la fois subExportXml et aRow.exportToXml","")) ;
        
        versions.add(new Version("V 7.20.1 (14/03/2011)","[Amélioration] CompleteForm.init - gestion des JSP_CUSTOM_BUTTONS","")) ;
        
        versions.add(new Version("V 7.20.2 (16/05/2011)","[Nouveauté] WebForm.view_object - Vue personnalisée => instancier un objet 'vue' (VAADIN par exemple)","")) ;
    
        versions.add(new Version("V 7.21 (22/06/2011)","[Nouveauté] Implémentation du multi-update => saveForm ou saveValuesOfTable","MULTI_SAVE=Y;MULTI_SAVE.TABLE_ALIAS.LIST=TB1,TB2;ULTI_SAVE.PK_FIELD.LIST.[TABLE_ALIAS]=FIELD_ID1,FIELD_ID2")) ;
    
        versions.add(new Version("V 7.22 (04/07/2011)","[Amélioration] Implémentation du chargement d'un nouveau CFORM","")) ;
        
        versions.add(new Version("V 7.22.1 (05/07/2011)","[Amélioration] Possibilité d'appeler directement un form avec sa ou ses PK à partir d'InitServlet","Parsing des paramètres de l'URL dans InitServlet : les pousser en session")) ;
        
        versions.add(new Version("V 7.22.2 (04/08/2011)","[Amélioration] Possibilité de spécifier un nom de rapport pour l'export en PDF, RTF ou Excel. Par défaut, tous les rapports sont ouverts en 'attachement'","Exemple : CUSTOM_OBJECT_PARAMS=\"REPORT_NAME.EXCEL=Liste des activités;REPORT_NAME.PDF.FR=Activités (format PDF)\"")) ;
        
        versions.add(new Version("V 7.23 (20/08/2011)","La classe ThreadLocalHashtable.java est passée de trunks à nsi-mfr","Amélioration des rapports + intégration de lib js + styles pour les info et error message")) ;
        
        versions.add(new Version("V 7.24 (20/02/2012)","[Correction] FormServlet.dispatchDetail - ajouter le paramètre ID_WEBFORM_DISPATCHED comme dans ListServlet","")) ;
        
        versions.add(new Version("V 7.25 (24/02/2012)","[Amélioration] Utiliser le __ plutôt que le # comme caractère spécial, sans quoi il ne sera pas utilisable par DOM/XPath","[StandardList][Form] Export XML, peut avoir un impact sur les templates XSL les utilisant")) ;
        
        versions.add(new Version("V 7.26 (21/08/2012)","[Nouveauté] Définition d'une source XML par répertoire - convention de nommage","[application.properties] CUSTOM_XML.DIRECTORY")) ;
        
        versions.add(new Version("V 7.27 (18/02/2013)","[Amélioration] Remise à null des variables après utilisation","[all packages]")) ;
    
        versions.add(new Version("V 7.28 (13/06/2013)","[Amélioration] Remise à null des variables Statement/Connection après utilisation","[connection package]"));
    
        versions.add(new Version("V 7.29 (20/01/2014)","[Amélioration] DefaultConnectionManager : pas de '/' pour débuter le chemin d'accès du fichier de propriétés","[compatibilité Main class - sans quoi le bundle n'était pas retrouvé]")) ;
    
        versions.add(new Version("V 7.30 (22/01/2014)","[Amélioration] ApplicDBManager : gestion des champs date null en MySQL dont la valeur est convertie en 0000-00-00","[compatibilité MySQL - champs date]"));
    
        versions.add(new Version("V 7.31 (14/04/2014)","[Amélioration] WebFormDBManager : gestion des listes dont les rows sont issues de join avec l'option 'outer join'","[Gestion des listes à jointure externe]"));
    
        versions.add(new Version("V 7.32 (08/05/2014)","[Amélioration] StandardList.addSelected : ajout des méthodes preAdd, postAdd, ...","[Ajout des méthodes preAddSelected, preAddSelectedRow, postAddSelected, postAddSelectedRow, postAddSelectedCommit]"));
    
        versions.add(new Version("V 8.0 (24/06/2014)","[Amélioration] Mise en place d'un système de cache","WebForm attributs : CACHE, CACHE_CONTEXT, USER_CACHE - Tout est géré par WebFormManager"));
    
        versions.add(new Version("V 8.1 (21/07/2014)","[Amélioration] Autocomplete : possibilité d'utiliser une liste en cache","WebForm.processLOAD_VALUES_STARTING_WITH"));
    
        versions.add(new Version("V 9.0 (17/01/2015)","[Amélioration] Remplacer l'utilisation des Vecteurs par ArrayList/List","Classes Java + JSP"));
    
        versions.add(new Version("V 9.1 (03/01/2015)","[Amélioration] Encryption d'un mot de passe dans setAllFieldsValue","Exemple : CUSTOM_OBJECT_PARAMS='SAVE_ENCRYPT_MODE=AES'"));
    
        versions.add(new Version("V 9.2 (09/09/2015)","[Amélioration] Gestion de TRANSLATION_LABEL dans la méthode Field.getFieldValue","Exemple : CUSTOM_OBJECT_PARAMS='TRANSLATION_LABEL=LOV_XXX_'"));
    
        versions.add(new Version("V 9.2.1 (27/10/2016)","[Amélioration] Return code for WebFormDBManager.insertRow and updateRow","WebFormDBManager.insertRow"));
    
        versions.add(new Version("V 9.3 (23/01/2017)","[Nouveauté] File upload (image) RESIZED_IMAGE_W=1024;RESIZED_IMAGE_H=1024","ImageUtilities.resizeImage"));
    
        // The last add in the block, so after class initialization this object sits at index
        // size()-1. getCurrentVersion returns it and getVersion returns its label, until a caller
        // appends to the list from getVersions. A new entry must be added after this line to
        // become the current one.
        versions.add(new Version("V 9.3.1 (21/06/2017)","[Amélioration] Création d'une nouvelle à surcharger WebForm.saveFieldFileAsPostTreatment","Voir WebFormDBManager.saveFieldFileAs"));
        
    }
    
    /**
     * Returns the shared static list itself, not a copy. Callers see the entries in insertion
     * order, and any add or remove they make alters the data every other method here reads.
     * Because the type is raw, elements come back as Object and need a cast to Version.
     */
    public static ArrayList getVersions() {
        return versions ;
    }

    /**
     * Reads the element at index size()-1, which is the entry added last; for example, right after
     * class initialization that is the final entry of the static block. If the list were emptied
     * through getVersions, size()-1 would be -1 and ArrayList.get would throw
     * IndexOutOfBoundsException.
     */
    public static Version getCurrentVersion() {
        return (Version) versions.get(versions.size()-1) ;
    }
    
    /**
     * Delegates to the three-argument constructor, passing the comment twice, so the new entry's
     * detail equals its comment. For example, the two-argument entry for release 1.5 returns the
     * same string from getCommentaire and getDetail. Calling this constructor does not add the
     * entry to the static list.
     */
    public Version(String pLibelle, String pCommentaire) {
        this(pLibelle, pCommentaire, pCommentaire) ;
    }
    
    /**
     * Stores the three values without checking them. A null argument is kept and later returned as
     * null by the matching getter. Nothing is appended to the static list; only the add calls in
     * the static block, or a caller working on getVersions, do that.
     */
    public Version(String pLibelle, String pCommentaire, String pDetail) {
        libelle = pLibelle ;
        commentaire = pCommentaire ;
        detail = pDetail ;
    }
    
    /**
     * Uses the same index rule as getCurrentVersion but returns only the label of that last entry.
     * That is the whole first argument of the final add call, including the parenthesised part. It
     * throws IndexOutOfBoundsException when the list is empty.
     */
    public static String getVersion() {
        return ((Version)versions.get(versions.size()-1)).getLibelle() ;
    }
    
    /**
     * Returns the stored label unchanged. Neither trimming nor number parsing is applied, so
     * comparing two results compares the full strings.
     */
    public String getLibelle() {
        return libelle ;
    }
    
    /**
     * Returns the comment passed at construction. For two-argument entries, the same string also
     * comes back from getDetail.
     */
    public String getCommentaire() {
        return commentaire ;
    }
    
    /**
     * Returns the detail. For entries built with two arguments it is the same string as
     * getCommentaire; for three-argument entries it is the third argument exactly as written.
     */
    public String getDetail() {
        return detail ;
    }
}
