package org.project.trunks.utilities;

/**
 * Holds one block of an input string: its text, or what it evaluates to, with the block's start
 * and end positions in the initial string.
 */
public class BlockTreated {

    
    /** either the String defining what the block substitutes to after being evaluated 
     *  or the String of the block itself if it has not been evaluated yet 
     */
    
    protected String result; 
    
    /** the position in the initial string of the beginning of the first character of the block */
    protected int posBeginBlock; 
    
    /** the position of the end of the block in the initial string */
    protected int posEndBlock; 
    
    public BlockTreated(String value, int begin, int end)
    {
        // Until a substitution is set, result is the block's own text.
        result = value;
        posBeginBlock = begin;
        posEndBlock = end;
    }

    
    /**
     * Drops the reference to the result string before the usual finalization runs.
     */
    public void finalize() throws Throwable{
        result = null;
        super.finalize();
    }
    
    
    /**
     * @return Returns the result.
     */
    public String getResult() {
        return result;
    }
    /**
     * @param value The result to set.
     */
    public void setResult(String value) {
        this.result = value;
    }
    /**
     * @return Returns the posBeginBlock.
     */
    public int getPosBeginBlock() {
        return posBeginBlock;
    }
    /**
     * @param pos The posBeginBlock to set.
     */
    public void setPosBeginBlock(int pos) {
        this.posBeginBlock = pos;
    }
    /**
     * @return Returns the posEndBlock.
     */
    public int getPosEndBlock() {
        return posEndBlock;
    }
    /**
     * @param pos The posEndBlock to set.
     */
    public void setPosEndBlock(int pos) {
        this.posEndBlock = pos;
    }
}
