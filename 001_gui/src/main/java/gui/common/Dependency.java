package gui.common;

/**
 * Mit dieser Klasse werden die Abhängigkeiten der Elemente untereinander definiert. Die Abhängigkeiten stellen m:n
 * Beziehungen dar.
 */
public class Dependency
{
    /**
     * Links one dependent to the position in its parameter array that receives the master's
     * selected values; a master holds several of these, and an element may depend on several
     * masters.
     */
    Requeryable requeryable;

    /**
     * The only constructor always overwrites this value.
     */
    int parameterIndex = 0;

    /**
     * Mit der Klasse Dependency wird die Abhängigkeit von mehreren Klassen definiert. Der Parameterindex sagt etwas
     * über die Position im Parameter private Array der Klasse aus.
     * 
     * @param p_oRequeryable
     *            Abhängige Klasse
     * @param p_iParameterIndex
     *            Index für die Parameterposition
     */
    public Dependency( Requeryable p_oRequeryable, int p_iParameterIndex )
    {
        requeryable = p_oRequeryable;
        parameterIndex = p_iParameterIndex;
    }

    /**
     * Setter für requeryable.
     * 
     * @param p_oRequeryable
     *            Abhängige Klasse
     */
    public void setRequeryable( Requeryable p_oRequeryable )
    {
        requeryable = p_oRequeryable;
    }

    /**
     * Getter for requeryable.
     * 
     * @return Abhängige Klasse
     */
    public Requeryable getRequeryable()
    {
        return requeryable;
    }

    /**
     * Setter für Parameterindex.
     * 
     * @param p_iIndex
     *            Parameterposition
     */
    public void setParameterIndex( int p_iIndex )
    {
        parameterIndex = p_iIndex;
    }

    /**
     * Getter für Parameterposition.
     * 
     * @return Parameterposition
     */
    public int getParameterIndex()
    {
        return parameterIndex;
    }
}
