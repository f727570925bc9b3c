package org.project.trunks.generation;

/**
 * Interface pour la création d'un document des différents report pour être générés.
 */
public interface IReport {
	/**
	 * Implementations add their data to the given GenXml.
	 */
	public abstract void createXml(GenXml xml) throws Exception ;
}
