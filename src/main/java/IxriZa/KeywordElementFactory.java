package IxriZa;

import java.util.Enumeration;

/**
 * This factory determines the keyword of the create context and creates according objects to create all relevant information for the elements.
 */
public class KeywordElementFactory {

	/**
	 * This method determines all possible keywords for a create context and creates according objects to create all relevant information for the elements.
	 * If the context already has an element, we get null.
	 * @param context The current context element for parsing.
	 * @return The parsed element.
	 * @throws ParseException If the keyword of the element is not recognized.
	 */
	public static ParseElement createElement(ParseContext context) throws ParseException {
		// get the keyword that selects the element type
		String name = context.getKeyword();
		// look which type of element we have
		ParseElement obj = null;

		// An element was already created for this context.
		if (context.element != null)
			return null;			

		// Check if the name is a keyword (if not -> type is undefined - error).
		if (KeywordRegistry.isKeyword(context.getName())) {
			// look which standard type we have 
			if (ParseElementGtc.KEYWORDS.contains(name)) {
				// The branches are tested in order and the first KEYWORDS set containing the
				// keyword wins. A keyword listed in two sets never reaches the later class. The
				// guard above checks getName(), while these branches test getKeyword().
				obj = new ParseElementGtc(context);
			} else if (ParseElementMvc.KEYWORDS.contains(name)) {
				obj = new ParseElementMvc(context);
			} else if (ParseElementNvc.KEYWORDS.contains(name)) {
				obj = new ParseElementNvc(context);
			} else if (ParseElementOvc.KEYWORDS.contains(name)) {
				obj = new ParseElementOvc(context);
			} else if (ParseElementCall.KEYWORDS.contains(name)) {
				obj = new ParseElementCall(context);
			} else if (ParseElementTrc.KEYWORDS.contains(name)) {
				obj = new ParseElementTrc(context);
			} else if (ParseElementLsc.KEYWORDS.contains(name)) {
				obj = new ParseElementLsc(context);
			} else if (ParseElementUsc.KEYWORDS.contains(name)) {
				obj = new ParseElementUsc(context);
			} else if (ParseElementBuc.KEYWORDS.contains(name)) {
				obj = new ParseElementBuc(context);
			} else if (ParseElementWvc.KEYWORDS.contains(name)) {
				obj = new ParseElementWvc(context);
			} else if (ParseElementFvc.KEYWORDS.contains(name)) {
				obj = new ParseElementFvc(context);
			} else if (ParseElementDtc.KEYWORDS.contains(name)) {
				obj = new ParseElementDtc(context);
			} else if (ParseElementEtc.KEYWORDS.contains(name)) {
				obj = new ParseElementEtc(context);
			} else if (ParseElementHuc.KEYWORDS.contains(name)) {
				obj = new ParseElementHuc(context);
			} else if (ParseElementOrc.KEYWORDS.contains(name)) {
				obj = new ParseElementOrc(context);
			} else if (ParseElementLvc.KEYWORDS.contains(name)) {
				obj = new ParseElementLvc(context);
			} else if (ParseElementRrc.KEYWORDS.contains(name)) {
				obj = new ParseElementRrc(context);
			} else if (ParseElementCvc.KEYWORDS.contains(name)) {
				obj = new ParseElementCvc(context);
			} else if (ParseElementIsc.KEYWORDS.contains(name)) {
				obj = new ParseElementIsc(context);
			} else if (ParseElementMsc.KEYWORDS.contains(name)) {
				obj = new ParseElementMsc(context);
			} else if (ParseElementNsc.KEYWORDS.contains(name)) {
				obj = new ParseElementNsc(context);
			} else if (ParseElementNuc.KEYWORDS.contains(name)) {
				obj = new ParseElementNuc(context);
			} else if (ParseElementMuc.KEYWORDS.contains(name)) {
				obj = new ParseElementMuc(context);
			} else if (ParseElementBtc.KEYWORDS.contains(name)) {
				obj = new ParseElementBtc(context);
			} else if (ParseElementSvc.KEYWORDS.contains(name)) {
				obj = new ParseElementSvc(context);
			} else if (ParseElementTsc.KEYWORDS.contains(name)) {
				obj = new ParseElementTsc(context);
			} else if (ParseElementTvc.KEYWORDS.contains(name)) {
				obj = new ParseElementTvc(context);
			} else if (ParseElementVuc.KEYWORDS.contains(name)) {
				obj = new ParseElementVuc(context);
			} else if (ParseElementSrc.KEYWORDS.contains(name)) {
				obj = new ParseElementSrc(context);
			} else if (ParseElementErc.KEYWORDS.contains(name)) {
				obj = new ParseElementErc(context);
			} else if (ParseElementPush.KEYWORDS.contains(name)) {
				// an attribute starting with "op" turns the element into a flagged ParseElementCall
				boolean isOp = false;
				// The first attribute whose name starts with "op", in any letter case, ends the
				// scan. With no attributes, or none matching, the element stays a ParseElementPush.
				// Every entry in attributes must be a ParseAttribute, or the cast throws
				// ClassCastException.
				for (Enumeration attributes = context.attributes.elements(); attributes.hasMoreElements();) {
					if (((ParseAttribute) attributes.nextElement()).getName().toLowerCase().startsWith("op")) {
						isOp = true;
						break;
					}
				}
				if (isOp) {
					// This is the only branch that sets the flag on a ParseElementCall. A plain call
					// keyword above leaves the flag unset.
					obj = new ParseElementCall(context);
					((ParseElementCall) obj).setFromPush(true);
				} else {
					obj = new ParseElementPush(context);				
				}
			} else if (ParseElementIuc.KEYWORDS.contains(name)) {
				obj = new ParseElementIuc(context);
			} else if (ParseElementBsc.KEYWORDS.contains(name)) {
				obj = new ParseElementBsc(context);
			} else if (ParseElementHsc.KEYWORDS.contains(name)) {
				obj = new ParseElementHsc(context);
			} else if (ParseElementIvc.KEYWORDS.contains(name)) {
				obj = new ParseElementIvc(context);
			} else if (ParseElementCtc.KEYWORDS.contains(name)) {
				obj = new ParseElementCtc(context);
			} else if (ParseElementXvc.KEYWORDS.contains(name)) {
				obj = new ParseElementXvc(context);
			} else {
				// Look if there is a registered element for the keyword (if not -> element is undefined - error).
				if (ElementRegistry.getElements().containsKey(name)) {
					// This fallback applies only to a name registered in ElementRegistry. An
					// unregistered name falls through to the exception and no element is stored in
					// the context.
					obj = new ParseElementGeneric(context);
				} else {
					// Throw error, if the keyword is not recognized.
					throw new ParseException("rsb:parse", "Could not recognize the keyword '"+name+"'. Please verify the keyword name.", context);
				}
			}
		} else {
			// Anything getName() does not register as a keyword fails here, before any element is
			// built, so context.element stays null.
			throw new ParseException("rsb:parse", "Could not recognize the keyword '"+context.getName()+"'. Please verify the keyword name.", context);
		}
		// set the object to the context object.
		context.element = obj;
		// The parent is told only after context.element is set, so the listener already sees the
		// new element. A context with no parent, or a parent whose element is not a
		// ParseContextListener, gets no callback.
		if (context.getParent() != null &&  context.getParent().element instanceof ParseContextListener) {
			((ParseContextListener)context.getParent().element).onElement(context);
		}
		// return the object.
		return obj;
	}	
}
