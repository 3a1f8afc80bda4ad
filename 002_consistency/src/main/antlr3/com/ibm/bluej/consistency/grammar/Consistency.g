/*
 * The description language of the consistency engine, read by ParserAntrl.
 * ParserAntrl.getTree hands over one sentence per line, blanks squeezed and comments stripped.
 *
 * Tree shapes (node text first, then its children):
 *   root                 DESCRIPTION: the sentences
 *   DECLARE> \f a.Class  DECLARE>: name, class name
 *   DEF> head :: cond    DEF>: head, condition (condition may be absent); MAKECONST> the same
 *   weight :: cond       FACTORFUNC: weight, condition
 *   B_{id}(arg) :: cond  BETAFUNC: (B_{: id, arg), condition
 *   OBJECTIVE> factor    OBJECTIVE>: FACTORFUNC
 *   PROPOSE> t ^ !u RANDOM: c1 ^ c2
 *                        PROPOSE> (or SUBPROPOSE>): [CONDITION: t, !, u], RANDOM: (or FORALL:,
 *                        WEIGHTEDMAX:): c1, c2
 *   condition            CONDITION: the terms, each negated one preceded by a "!" child
 *   pred(a, b)           pred: a, b
 *   \f(a, b), \f@key(a)  \f: a, b
 *   x <= y               (: x, <=, y      (also when written in parentheses)
 *   (\f a b), (* a b c)  (: \f, a, b      (name first, then the arguments)
 *                        (a name followed by "(" is always a call, also between these parentheses)
 *   {x :: cond}          {: x, condition; a bag [x :: cond] the same under [
 *   T_{A, x}(\f(y))      T_{: A, x, (, \f(y)   (the "(" marks the function, the last child)
 * A weight is a number, a function, a parenthesized term or a T_{..} parameter.
 */
grammar Consistency;

options {
	output = AST;
	ASTLabelType = CommonTree;
}

tokens {
	DESCRIPTION;
	FACTORFUNC;
	BETAFUNC;
	CONDITION;
	PAREN;
}

@parser::header {
package com.ibm.bluej.consistency.grammar;
}

@lexer::header {
package com.ibm.bluej.consistency.grammar;
}

logicDesc
	:	NEWLINE* (sentence NEWLINE+)* EOF -> ^(DESCRIPTION sentence*)
	;

sentence
	:	declaration
	|	definition
	|	makeConst
	|	objective
	|	proposal
	|	formula
	;

declaration
	:	'DECLARE>'^ (FUNC | ID | OPER) ID
	;

definition
	:	'DEF>'^ term ('::'! condition)?
	;

makeConst
	:	'MAKECONST>'^ term ('::'! condition)?
	;

objective
	:	'OBJECTIVE>'^ formula
	;

proposal
	:	('PROPOSE>'^ | 'SUBPROPOSE>'^) condition? proposeCondition
	;

proposeCondition
	:	('RANDOM:'^ | 'FORALL:'^ | 'WEIGHTEDMAX:'^) condItem ('^'! condItem)*
	;

formula
	:	factor
	|	beta
	;

factor
	:	weight ('::' condition)? -> ^(FACTORFUNC weight condition?)
	;

beta
	:	betaHead ('::' condition)? -> ^(BETAFUNC betaHead condition?)
	;

betaHead
	:	'B_{'^ (ID | NUMBER) '}'! '('! term ')'!
	;

weight
	:	NUMBER
	|	funcTerm
	|	paren
	|	paramWeight
	;

paramWeight
	:	'T_{'^ spec (','! spec)* '}'! ('(' term ')'!)?
	;

spec
	:	NUMBER
	|	predTerm
	|	funcTerm
	;

condition
	:	condItem ('^' condItem)* -> ^(CONDITION condItem+)
	;

condItem
	:	'!'? term
	;

term
	:	(a=primary -> $a)
		(op=OPER b=primary -> ^(PAREN["("] $a $op $b))?
	;

primary
	:	NUMBER
	|	predTerm
	|	funcTerm
	|	paren
	|	set
	|	bag
	;

predTerm
	:	ID^ (('(')=> '('! args? ')'!)?
	;

funcTerm
	:	FUNC^ (('(')=> '('! args? ')'!)?
	;

args
	:	term (','! term)*
	;

paren
	:	'('^ (primary | OPER)+ ')'!
	;

set
	:	'{'^ term '::'! condition '}'!
	;

bag
	:	'['^ term '::'! condition ']'!
	;

FUNC
	:	'\\' IDCHAR+ ('@' IDCHAR+)?
	;

ID
	:	IDSTART IDCHAR*
	;

NUMBER
	:	'-'? DIGIT+ ('.' DIGIT*)? EXPONENT?
	|	'-'? '.' DIGIT+ EXPONENT?
	;

OPER
	:	'<=' | '>=' | '!=' | '=' | '*' | '/' | '<' | '>'
	;

NEWLINE
	:	'\n'
	;

WS
	:	(' ' | '\t' | '\r')+ { $channel = HIDDEN; }
	;

fragment EXPONENT
	:	('e' | 'E') ('+' | '-')? DIGIT+
	;

fragment DIGIT
	:	'0'..'9'
	;

fragment IDSTART
	:	'a'..'z' | 'A'..'Z' | '_' | '$' | '\u0080'..'\uFFFE'
	;

fragment IDCHAR
	:	IDSTART | DIGIT | '.' | '-'
	;
