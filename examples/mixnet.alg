# The first solution, found on the CSP shuffled through the mixnet (run with -e mixnet): P(CSP)
# permutes each variable's values, _v is the one-hot vector of the permuted solution (block i of
# D slots for variable i), U(CSP,_v) unpermutes it and _x decodes it (value+1, 0 if none)
h(t)=PROD(k,0,-(C,1),c(k,t))
mixnet=;(P(CSP),
  FOR(t,0,-(TuplesNb,1),_f,?(t,*(_f(-(t,1)),-(1,h(-(t,1)))),1),
  FOR(j,0,-(X(M,D),1),_v,SUM(t,0,-(TuplesNb,1),X(*(_f(t),h(t)),SUM(i,0,-(M,1),?(-(j,+(X(i,D),-(PROJ(t,i),1))),0,1)))),
  ;(U(CSP,_v),
  FOR(i,0,-(M,1),_x,SUM(v,0,-(D,1),X(_v(+(X(i,D),v)),+(v,1))),0)))))
