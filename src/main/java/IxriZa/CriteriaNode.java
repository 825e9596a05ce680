package IxriZa;

/**
 * A condition node (AND/OR, NOT, a comparison): what stands under it is criteria, wherever it is.
 */
public interface CriteriaNode {
}
